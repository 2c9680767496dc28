package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quabemex.lomofilter.LomoFilterActivity;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.ShareMomentACT;
import com.zennotec.act.ZennotecACT;
import com.zennotec.views.PaintPathView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.Store;

import www.enjoysay.com.R;

/** C1–C10: sharing a thought, a photo with filters, a doodle, people, a place, music; sync targets; resending. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {

	/**
	 * The host as the app expects it: a mounted SD card, and the running task that
	 * MyApplication.forceRefresh reads after a post, with the home screen on top.
	 */
	@Before
	public void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), ZennotecACT.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Starts the app signed in and keeps the home screen's controller, so it can be brought back. */
	private static ActivityController<ZennotecACT> home(Store.User u) {
		signIn(u);
		Robolectric.buildActivity(EntryPointActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(ZennotecACT.class, intent).setup();
	}

	/** Hands the result of a screen that finished to the screen that started it, as the host does. */
	private static void result(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture file as a gallery app hands it over. */
	private static Uri picture(int rgb) throws Exception {
		File f = new File(app().getFilesDir(), "pick" + rgb + ".png");
		Files.write(f.toPath(), Store.image(rgb, 64, 48, "png"));
		return Uri.fromFile(f);
	}

	private static int centre(Activity lomo) {
		ImageView view = (ImageView) lomo.findViewById(R.id.imageView);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** A finger drawn across the view from x0 to x1 at height y. */
	private static void drag(View view, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (float x = x0; x <= x1; x += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps Done until the share screen has its picture ready and posts. */
	private static void post(Activity share) {
		assertTrue(waitFor(() -> {
			click(share, R.id.right);
			return share.isFinishing();
		}));
	}

	/** Returns to the home screen as the host does when a screen it started finishes: its result, then restart. */
	private static void back(Activity finished, ActivityController<ZennotecACT> home) {
		result(finished, home.get());
		home.pause().stop().restart().start().resume();
	}

	private static Store.Moment latest(Store.User u) {
		synchronized (server.store()) {
			return server.store().moments.values().stream().filter(m -> m.uid.equals(u.uid)).reduce((a, b) -> b).orElse(null);
		}
	}

	@Test
	public void thoughtIsPostedAndShowsInTheFeed() {
		Store.User ann = user("Ann");
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_thought);
		Activity share = next();
		assertTrue(share instanceof ShareMomentACT);
		((EditText) share.findViewById(R.id.edit_text)).setText("Hello world");
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		assertEquals(5, latest(ann).ctp);
		assertEquals("Hello world", latest(ann).text);
		back(share, home);
		assertTrue(waitFor(() -> FeedTest.rows(home.get()).contains("Hello world")));
	}

	@Test
	public void photoFromTheGalleryIsFilteredAndPosted() throws Exception {
		Store.User ann = user("Ann");
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(home.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(0xc86432)));
		Activity lomo = next();
		assertTrue(lomo instanceof LomoFilterActivity);
		click(lomo, R.id.button_change_to_oid);
		click(lomo, R.id.ok_btn);
		result(lomo, home.get());
		Activity share = next();
		ImageView photo = (ImageView) share.findViewById(R.id.share_moment_photo);
		assertTrue(waitFor(() -> photo.getDrawable() != null));
		click(share, R.id.share_moment_photo);
		Activity zoom = next();
		assertTrue(waitFor(() -> ((ImageView) zoom.findViewById(R.id.zoomview)).getDrawable() != null));
		post(share);
		assertTrue(waitFor(() -> latest(ann) != null));
		Store.Moment m = latest(ann);
		assertEquals(1, m.ctp);
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(server.store().pictures.get(m.photo)));
		int rgb = posted.getRGB(posted.getWidth() / 2, posted.getHeight() / 2);
		assertEquals(rgb & 0xff, (rgb >> 16) & 0xff, 2);
		assertEquals(rgb & 0xff, (rgb >> 8) & 0xff, 2);
	}

	@Test
	public void filtersChangeThePixelsAsTheirButtonsSay() throws Exception {
		Activity lomo = Robolectric.buildActivity(LomoFilterActivity.class,
				new Intent().putExtra("photo", picture(0xc86432).toString())).setup().get();
		click(lomo, R.id.button_change_to_source);
		int o = centre(lomo), r = Color.red(o), g = Color.green(o), b = Color.blue(o);
		click(lomo, R.id.button_change_to_oid);
		int grey = (r * 299 + g * 587 + b * 114) / 1000;
		assertEquals(Color.rgb(grey, grey, grey), centre(lomo));
		click(lomo, R.id.button_change_to_3);
		assertEquals(Color.rgb(255 - r, 255 - g, 255 - b), centre(lomo));
		click(lomo, R.id.button_change_to_block);
		assertEquals(Color.rgb(r * 0xb0 / 255 + 20, g * 0xbe / 255 + 5, b * 0xc5 / 255 - 15), centre(lomo));
		click(lomo, R.id.button_change_to_source);
		assertEquals(o, centre(lomo));
	}

	@Test
	public void doodleIsSharedAsAPhoto() throws Exception {
		Store.User ann = user("Ann");
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_music);
		Activity scrawl = next();
		PaintPathView canvas = (PaintPathView) ((ViewGroup) scrawl.findViewById(R.id.myview2)).getChildAt(0);
		int green = scrawl.getResources().getColor(R.color.five);
		tap(scrawl.findViewById(R.id.b5));
		drag(canvas, 40, 200, 100);
		assertEquals(green, canvas.mBitmap.getPixel(150, 100));
		click(scrawl, R.id.redo_bitmap);
		assertEquals(Color.WHITE, canvas.mBitmap.getPixel(150, 100));
		drag(canvas, 40, 200, 100);
		click(scrawl, R.id.setpaint);
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.button2));
		drag(canvas, 40, 100, 100);
		assertEquals(0, Color.alpha(canvas.mBitmap.getPixel(60, 100)));
		click(scrawl, R.id.pic_paint);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_btn).performClick();
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		shadowOf(scrawl).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(0x3366cc)));
		click(scrawl, R.id.right);
		Activity share = next();
		post(share);
		assertTrue(scrawl.isFinishing());
		assertTrue(waitFor(() -> latest(ann) != null));
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(server.store().pictures.get(latest(ann).photo)));
		assertEquals(green & 0xffffff, posted.getRGB(150, 100) & 0xffffff);
		assertEquals(0x3366cc, posted.getRGB(posted.getWidth() / 2, posted.getHeight() / 2) & 0xffffff);
	}
}
