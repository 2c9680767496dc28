package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.act.AboutACT;
import com.zennotec.act.AppRecommendACT;
import com.zennotec.act.FakeZennotecACT;
import com.zennotec.act.MenuACT;
import com.zennotec.act.SettingsACT;
import com.zennotec.act.SplashTencentACT;
import com.zennotec.act.ThemeACT;
import com.zennotec.utils.HSetting;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;
import www.enjoysay.com.R;

/** Settings, about with the update check and recommended apps, theme and splash screens. */
public class SettingsTest extends AppTestBase {

	/** Signs in and opens Settings from the home feed's menu: {menu, settings}. */
	private static Activity[] openSettings(Store.User u) {
		signIn(u);
		Activity feed = launch();
		click(feed, R.id.left);
		Activity menu = next();
		assertTrue(menu instanceof MenuACT);
		click(menu, R.id.setting);
		Activity settings = next();
		assertTrue(settings instanceof SettingsACT);
		assertTrue(waitFor(() -> text(settings, R.id.settings_name).equals(u.name)));
		return new Activity[] { menu, settings };
	}

	/** The dialog shown once the reply has replaced the progress dialog. */
	private static AlertDialog replyDialog() {
		// A progress dialog shows while the request runs; the reply replaces it.
		assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int background(Activity activity, int id) {
		// Gives the drawable resource the background was inflated from, which reflects each
		// toggle's state.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void savedSettingsComeBackOnTheNextLoad() {
		Store.User ann = user("Ann");
		Activity[] opened = openSettings(ann);
		Activity settings = opened[1];
		((EditText) settings.findViewById(R.id.settings_name)).setText("Ann, Jr");
		((EditText) settings.findViewById(R.id.settings_phone_num)).setText("5550100");
		click(settings, R.id.birthday_text);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 4 is May: stored as 1990-5-6 and shown as 5/6/1990.
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(settings, R.id.frd_req_phone);
		click(settings, R.id.comments_post);
		click(settings, R.id.settings_checked);
		// Back, both down and up, saves the settings and finishes the screen.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());

		assertTrue(waitFor(() -> settings.getString(R.string.upd_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Ann, Jr", ann.name);
		assertEquals("5550100", ann.phone);
		assertEquals("1990-5-6", ann.birthday);
		assertEquals("3", ann.settings.get("afs"));
		assertEquals("2", ann.settings.get("mps"));
		assertEquals("0", ann.settings.get("cs"));
		assertEquals("Ann, Jr", HSetting.getUserName(app()));

		click(opened[0], R.id.setting);
		// Builds the Settings screen from the intent the menu started.
		ActivityController<SettingsACT> reopened = Robolectric.buildActivity(SettingsACT.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		Activity again = reopened.get();
		assertTrue(waitFor(() -> text(again, R.id.settings_name).equals("Ann, Jr")));
		assertEquals("5550100", text(again, R.id.settings_phone_num));
		assertEquals("5/6/1990", text(again, R.id.birthday_text));
		assertEquals(R.drawable.settings_phone_off, background(again, R.id.frd_req_phone));
		assertEquals(R.drawable.settings_email_on, background(again, R.id.frd_req_post));
		assertEquals(R.drawable.settings_email_off, background(again, R.id.comments_post));
		assertEquals(R.drawable.settings_unchecked, background(again, R.id.settings_checked));

		// Turning the phone builds the screen anew from the settings the load cached.
		reopened.recreate();
		Activity turned = reopened.get();
		assertFalse("the connecting dialog is left showing", ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Ann, Jr", text(turned, R.id.settings_name));
		assertEquals(R.drawable.settings_phone_off, background(turned, R.id.frd_req_phone));
		click(turned, R.id.post_from_frd_phone);
		turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The toggle works on the rebuilt screen and its change reaches the server.
		assertTrue(waitFor(() -> "3".equals(ann.settings.get("ffs"))));
	}

	@Test
	public void galleryPhotoAndSystemCoverFromSettings() {
		Store.User ann = user("Ann");
		// The gallery path is used only while external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri photo = Uri.parse("content://media/external/images/media/9");
		byte[] jpg = Store.image(0x336699, 64, 48, "jpg");
		// Each open of the URI gets a fresh stream over the same bytes.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpg));
		Activity settings = openSettings(ann)[1];

		click(settings, R.id.settings_pic);
		// Item 1 picks from the gallery.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Clearing toasts first means an earlier success toast cannot satisfy the wait.
		ShadowToast.reset();
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(waitFor(() -> settings.getString(R.string.upd_success).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ann.photo.isEmpty());
		assertEquals(ann.photo, HSetting.getUserPhotoName(app()));

		click(settings, R.id.settings_cover);
		// Item 2 takes the first of the server's covers.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		ShadowToast.reset();
		assertTrue(waitFor(() -> settings.getString(R.string.upd_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(server.store().covers.get(0).name(), ann.cover);
		assertEquals(ann.cover, HSetting.getUserCoverName(app()));
	}

	@Test
	public void aboutChecksForUpdatesAndListsRecommendedApps() {
		Activity settings = openSettings(user("Ann"))[1];
		click(settings, R.id.right);
		Activity about = next();
		assertTrue(about instanceof AboutACT);
		assertEquals("Version 1.0 for Android", text(about, R.id.version));

		Store store = server.store();
		// A newer server version makes the check offer an update; finally restores it so the later
		// steps, and any other test using the store, see matching versions.
		store.currentVersion = "1.1";
		try {
			click(about, R.id.right);
			AlertDialog update = replyDialog();
			assertEquals(about.getString(R.string.is_update), shadowOf(update).getTitle().toString());
			assertEquals(store.updateNotes.get(0), shadowOf(update).getMessage().toString());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the button's posted work so the browser intent is recorded.
			shadowOf(Looper.getMainLooper()).idle();
			Intent open = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(store.updateUrl, open.getDataString());
		} finally {
			store.currentVersion = "1.0";
		}

		click(about, R.id.more_btn);
		Activity apps = next();
		assertTrue(apps instanceof AppRecommendACT);
		ListView list = apps.findViewById(R.id.recommend_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
		// Lays out the list rows so getChildAt returns views.
		shadowOf(list).populateItems();
		Store.App first = store.appCategories.get(0).apps().get(0);
		ImageView icon = list.getChildAt(0).findViewById(R.id.icon_img);
		assertTrue(waitFor(() -> icon.getDrawable() != null));
		assertEquals(first.title(), ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
		assertEquals(first.desc(), ((TextView) list.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());
		list.getChildAt(0).findViewById(R.id.install_btn).performClick();
		assertEquals(first.url(), shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void noUpdateWhenTheVersionsMatch() {
		signIn(user("Ann"));
		Activity about = Robolectric.buildActivity(AboutACT.class).setup().get();
		click(about, R.id.right);
		AlertDialog dialog = replyDialog();
		assertEquals(about.getString(R.string.about_check_upd), shadowOf(dialog).getTitle().toString());
		assertEquals(about.getString(R.string.islatestversion), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void themeStartedByTheHost() {
		Intent intent = new Intent(app(), ThemeACT.class).putExtra("theme", "theme_thought");
		Activity theme = Robolectric.buildActivity(ThemeACT.class, intent).setup().get();
		assertEquals(theme.getString(R.string.thought), text(theme, R.id.top_title));
		assertEquals(android.view.View.GONE, theme.findViewById(R.id.bottom).getVisibility());
		// The grid shows 7 entries.
		assertEquals(7, ((android.widget.GridView) theme.findViewById(R.id.peopleGridView)).getAdapter().getCount());
		click(theme, R.id.right);
		// Confirming with nothing chosen only shows the theme_isnull toast.
		assertEquals(theme.getString(R.string.theme_isnull), ShadowToast.getTextOfLatestToast());
		click(theme, R.id.left);
		assertTrue(theme.isFinishing());
	}

	@Test
	public void splashOpensThePublicFeed() {
		Activity splash = Robolectric.buildActivity(SplashTencentACT.class).setup().get();
		// The splash starts the next screen after a delay.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		assertTrue(splash.isFinishing());
		assertTrue(next() instanceof FakeZennotecACT);
	}
}
