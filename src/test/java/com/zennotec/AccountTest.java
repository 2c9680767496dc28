/*
 * Drives the account screens end to end against the stub server. openSignIn and openReset walk
 * from the launcher to a screen, and the helpers type, click and wait. returnTo carries each
 * finished screen's result back to the screen that opened it, so the caller reacts as it would on
 * a device. Tests check both what the screens show and what the server store holds, reading the
 * store under its lock because the server writes it from another thread. Each test starts signed
 * out, and each next() call consumes one started intent, so screens are followed in the order the
 * app starts them.
 */
package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennotec.act.ActivityActivity;
import com.zennotec.act.FakeZennotecACT;
import com.zennotec.act.ForgetPwdWaysACT;
import com.zennotec.act.MenuACT;
import com.zennotec.act.RegisterACT;
import com.zennotec.act.SettingsACT;
import com.zennotec.act.SignInACT;
import com.zennotec.act.VerifyCodeACT;
import com.zennotec.act.ZennotecACT;
import com.zennotec.utils.HSetting;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;
import www.enjoysay.com.R;

/** Sign in, register, reset the password by email or by phone, the menu and sign out. */
public class AccountTest extends AppTestBase {

	/**
	 * Replaces the field's whole text, so a later call overwrites an earlier value instead of
	 * appending to it.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void returnTo(Activity caller, Activity finished) {
		// Fails early if the screen has not finished, since handing back the result of a live
		// screen would deliver it too soon.
		assertTrue(finished.isFinishing());
		// Robolectric does not route results between separately built activities, so the caller's
		// onActivityResult gets the finished screen's own intent, code and data here.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Waits for an alert with this message (the progress dialog is one too) and returns it. */
	private static AlertDialog alert(String message) {
		// The condition stays false until the newest dialog carries exactly this message.
		// String.valueOf turns a missing message into "null", so equals never throws. The
		// assertion fails with the message once waitFor's twenty seconds run out.
		assertTrue("no alert " + message, waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog dialog) {
		// The button can only be found on a dialog that is showing; idleFor(0) then runs the tasks
		// the click posted for the current time.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	/** From the signed-out start to the sign-in screen: {start, sign in}. */
	private static Activity[] openSignIn() {
		// launch() yields the signed-out start screen, because the per-test setup clears the user
		// id.
		Activity start = launch();
		click(start, R.id.login_button);
		Activity signIn = next();
		assertTrue(signIn instanceof SignInACT);
		return new Activity[] { start, signIn };
	}

	/** Types the credentials, clicks sign in and waits until the screen closes or toasts. */
	private static void signInAs(Activity signIn, String email, String password) {
		type(signIn, R.id.username_or_email, email);
		type(signIn, R.id.password_edit, password);
		// Clearing old toasts keeps the wait below from passing on a toast left over from an
		// earlier attempt.
		ShadowToast.reset();
		click(signIn, R.id.sign_in_button);
		// Either outcome ends the wait: a finishing screen means the sign-in succeeded and a toast
		// means it was refused, and the caller checks which one happened.
		assertTrue(waitFor(() -> signIn.isFinishing() || ShadowToast.getLatestToast() != null));
	}

	@Test
	public void signInOpensHomeFeed() {
		Store.User ann = user("Ann");
		Activity[] s = openSignIn();
		signInAs(s[1], ann.email, "secret");
		// Only once the start screen receives the sign-in result does it finish and open the home
		// feed checked below.
		returnTo(s[0], s[1]);
		assertEquals(ann.uid, HSetting.getUserUid(app()));
		assertTrue(s[0].isFinishing());
		assertTrue(next() instanceof ZennotecACT);
		// The statistics and place reports the sign-in sends in the background arrive.
		assertTrue(waitFor(() -> {
			// Same lock the server takes while it writes the store.
			synchronized (server.store()) {
				return !ann.stats.isEmpty() && server.store().sessions.containsKey(ann.uid);
			}
		}));
	}

	@Test
	public void signInRefusesUnknownEmailWrongPasswordAndEmptyPassword() {
		Store.User bob = user("Bob");
		Activity signIn = openSignIn()[1];
		// All three attempts reuse one screen; signInAs resets toasts, so each assertion reads the
		// toast of its own attempt.
		signInAs(signIn, "nobody@mail.example", "secret");
		assertEquals(app().getString(R.string.custom_notexist), ShadowToast.getTextOfLatestToast());
		signInAs(signIn, bob.email, "wrong");
		assertEquals(app().getString(R.string.pswd_notright), ShadowToast.getTextOfLatestToast());
		signInAs(signIn, bob.email, "");
		assertEquals(app().getString(R.string.pswd_isnull), ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		// An empty uid shows that none of the three refusals stored a user.
		assertEquals("", HSetting.getUserUid(app()));
	}

	@Test
	public void registerWithGalleryPhotoAndSystemCover() throws Exception {
		// Mounted storage and the registered input stream below let the content URI be read as a
		// small JPEG without a real gallery.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] jpg = Store.image(0x336699, 64, 48, "jpg");
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpg));
		MyApplication application = (MyApplication) app();

		Activity start = launch();
		click(start, R.id.register_button);
		Activity info = next();
		type(info, R.id.nike, "Cara");
		type(info, R.id.email_address, "cara@mail.example");
		// A three-letter password is refused with an alert, which must be confirmed before a valid
		// password is typed.
		type(info, R.id.password, "abc");
		click(info, R.id.right);
		confirm(alert(app().getString(R.string.input_regist_psd_true)));
		type(info, R.id.password, "secret1");
		// The screen fetches the first system cover as it opens.
		assertTrue(waitFor(() -> !application.registerSession.sys_covername.isEmpty()));
		// The cid is read only after the wait, once the fetched cover has filled the session.
		String cid = application.registerSession.cid;
		click(info, R.id.right);
		Activity cover = next();
		assertTrue(cover instanceof RegisterACT);

		// The cover screen opens showing that cover's picture.
		assertShows(server.store().covers.stream().filter(c -> c.cid().equals(cid)).findFirst().get().name(),
				(ImageView) cover.findViewById(R.id.cover_image));

		// Tapping the cover offers the camera or the gallery for it; backing out of the gallery keeps the system cover.
		click(cover, R.id.cover_image);
		AlertDialog coverChooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.set_cov), String.valueOf(shadowOf(coverChooser).getTitle()));
		// Item 1 is the gallery entry, as the GET_CONTENT action asserted next shows.
		shadowOf(coverChooser).clickOnItem(1);
		Intent pickCover = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pickCover.getAction());
		// A cancelled pick with no data must leave the system cover in place for the final check.
		shadowOf(cover).receiveResult(pickCover, Activity.RESULT_CANCELED, null);

		// The photo comes from the gallery.
		click(cover, R.id.user_image_blank);
		// Same gallery item on the photo chooser, answered with the URI registered above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, cover.findViewById(R.id.user_image).getVisibility());

		// The password and the rest go over https.
		httpsOnly(() -> {
			click(cover, R.id.right);
			assertTrue(waitFor(cover::isFinishing));
		});
		// Results go back in reverse order of opening: cover to info, then info to start, which
		// then opens the home feed.
		returnTo(info, cover);
		returnTo(start, info);
		assertTrue(next() instanceof ZennotecACT);
		Store.User cara = server.store().userByEmail("cara@mail.example");
		assertEquals(cara.uid, HSetting.getUserUid(app()));
		assertEquals("secret1", cara.password);
		// The uploaded photo must exist under the user's picture name, and the user's cover must
		// be the one fetched when the info screen opened.
		synchronized (server.store()) {
			assertNotNull(server.store().pictures.get(cara.photo));
			assertTrue(server.store().covers.stream().anyMatch(c -> c.cid().equals(cid) && c.name().equals(cara.cover)));
		}
	}

	/** From the sign-in screen to the chosen way of resetting: {ways, way}. */
	private static Activity[] openReset(Activity signIn, int way) {
		click(signIn, R.id.password_forgot_button);
		Activity ways = next();
		assertTrue(ways instanceof ForgetPwdWaysACT);
		click(ways, way);
		// next() consumes the screen that the chosen way opens.
		return new Activity[] { ways, next() };
	}

	@Test
	public void resetPasswordByEmail() {
		Store.User dan = user("Dan");
		Activity[] reset = openReset(openSignIn()[1], R.id.find_pwd_byemail);
		Activity byEmail = reset[1];
		// Submitting with no email shows a prompt instead of sending anything.
		click(byEmail, R.id.right);
		alert(app().getString(R.string.input_email_info));
		type(byEmail, R.id.email, dan.email);
		click(byEmail, R.id.right);
		confirm(alert(app().getString(R.string.send_vericode_byemail)));
		synchronized (server.store()) {
			// The first element of the newest outbox entry is its recipient.
			assertEquals(dan.email, server.store().outbox.get(server.store().outbox.size() - 1)[0]);
		}
		returnTo(reset[0], byEmail);
		// Handing back the email screen's result finishes the ways screen too.
		assertTrue(reset[0].isFinishing());
	}

	@Test
	public void resetPasswordByPhoneThenSignIn() {
		Store.User eve = user("Eve");
		synchronized (server.store()) {
			// Builds a phone number unique to the user from the last four digits of the uid: uid
			// 42 gives 13800130042.
			eve.phone = String.format("1380013%04d", Long.parseLong(eve.uid) % 10000);
		}
		Activity signIn = openSignIn()[1];
		Activity[] reset = openReset(signIn, R.id.find_pwd_byphone);
		Activity byPhone = reset[1];
		type(byPhone, R.id.phone, eve.phone);
		click(byPhone, R.id.right);
		confirm(alert(app().getString(R.string.send_vericode_byphone)));
		Activity verify = next();
		assertTrue(verify instanceof VerifyCodeACT);

		String code = server.store().codeFor(eve.phone);
		// Picks a six-digit code that differs from the real one, so the first submit is refused
		// whatever code the server issued.
		type(verify, R.id.verifycode, code.equals("000000") ? "111111" : "000000");
		type(verify, R.id.newpswd, "newsecret");
		click(verify, R.id.right);
		// This message is a literal English string, not a resource string.
		alert("The verification code is wrong");
		type(verify, R.id.verifycode, code);
		click(verify, R.id.right);
		assertTrue(waitFor(verify::isFinishing));
		assertEquals(app().getString(R.string.modify_pswd_success), ShadowToast.getTextOfLatestToast());
		returnTo(byPhone, verify);
		returnTo(reset[0], byPhone);
		assertTrue(reset[0].isFinishing());

		// The sign-in screen opened at the start is still live and now signs in with the new
		// password.
		signInAs(signIn, eve.email, "newsecret");
		assertTrue(signIn.isFinishing());
		// The sign-in screen reports success to its caller with this result code.
		assertEquals(FakeZennotecACT.SIGNIN, shadowOf(signIn).getResultCode());
		assertEquals(eve.uid, HSetting.getUserUid(app()));
	}

	@Test
	public void menuOpensScreensAndSignsOut() {
		Store.User fay = user("Fay");
		signIn(fay);
		Activity home = launch();
		click(home, R.id.left);
		Activity menu = next();
		assertTrue(menu instanceof MenuACT);
		assertEquals("Fay", text(menu, R.id.menu_title));

		click(menu, R.id.my_path);
		// Each started intent is consumed here, so each later getNextStartedActivity call sees
		// only the screen its own click started.
		Intent path = shadowOf(app()).getNextStartedActivity();
		assertEquals(ZennotecACT.class.getName(), path.getComponent().getClassName());
		assertEquals(fay.uid, path.getStringExtra("uid"));
		assertEquals(2, path.getIntExtra("feedType", 0));
		click(menu, R.id.my_activity);
		assertEquals(ActivityActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		click(menu, R.id.setting);
		assertEquals(SettingsACT.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		click(menu, R.id.sign_out);
		// Confirming sign-out finishes both the menu and the home screen beneath it and clears the
		// stored uid.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(menu.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals("", HSetting.getUserUid(app()));
		// The first activity that sign-out starts is skipped; the one after it must be the
		// signed-out start screen.
		next();
		assertTrue(next() instanceof FakeZennotecACT);
	}

	@Test
	public void homeInMenuClosesIt() {
		signIn(user("Gus"));
		Activity home = launch();
		click(home, R.id.left);
		Activity menu = next();
		click(menu, R.id.my_home);
		assertTrue(menu.isFinishing());
		// Unlike sign-out, home only closes the menu and leaves the feed open.
		assertFalse(home.isFinishing());
	}
}
