/*
 * Robolectric tests of the compose screens: a thought, a gallery photo through the filter screen,
 * a doodle, people, a place and music, plus sync targets, the cached resend service and the func
 * screens started by the host. Native graphics mode makes bitmaps hold real pixels, so filter and
 * drawing results are checked pixel by pixel, and posted pictures are decoded from the Store with
 * ImageIO. Most tests start the home screen through home, keep its controller and tap a composer
 * button. Each finished screen's result is then passed back by hand with result or back, since
 * nothing else delivers it. The newest moment for the user, from latest, is where ctp, text,
 * headline and media are checked.
 */
package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.lomofilter.LomoFilterActivity;
import com.zennotec.act.BaseActivity;
import com.zennotec.act.ComposeMusicACT;
import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.PeopleSelectACT;
import com.zennotec.act.ShareMomentACT;
import com.zennotec.act.ZennotecACT;
import com.zennotec.act.funcs.FuncMusicActivity;
import com.zennotec.act.funcs.ShareMomentActivity;
import com.zennotec.act.receiver.MomentCacheSendService;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.views.PaintPathView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.Store;

import www.enjoysay.com.R;

/** Sharing a thought, a photo with filters, a doodle, people, a place, music; sync targets; resending. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {

	/**
	 * The host as the app expects it: a mounted SD card, an address book, and the running task that
	 * MyApplication.forceRefresh reads after a post, with the home screen on top.
	 */
	@Before
	public void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), ZennotecACT.class);
		// setTasks replaces the task list; the thought test later empties it so that a post's
		// reply arrives with no task running.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Starts the app signed in and keeps the home screen's controller, so it can be brought back. */
	private static ActivityController<ZennotecACT> home(Store.User u) {
		signIn(u);
		// EntryPointActivity runs first and starts the home screen; that intent is taken from the
		// started-activity queue so a controller can be kept for lifecycle calls.
		Robolectric.buildActivity(EntryPointActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(ZennotecACT.class, intent).setup();
	}

	/** Hands the result of a screen that finished to the screen that started it, as the host does. */
	private static void result(Activity finished, Activity caller) {
		// The finished screen's own start intent is passed as the request; idling the main looper
		// lets work posted by onActivityResult finish before the test goes on.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture file as a gallery app hands it over. */
	private static Uri picture(int rgb) throws Exception {
		File f = new File(app().getFilesDir(), "pick" + rgb + ".png");
		// A 64 × 48 PNG filled with the colour is written to the app's files dir; its file URI is
		// what these tests return as a gallery pick.
		Files.write(f.toPath(), Store.image(rgb, 64, 48, "png"));
		return Uri.fromFile(f);
	}

	private static int centre(Activity lomo) {
		ImageView view = (ImageView) lomo.findViewById(R.id.imageView);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The middle pixel (width / 2, height / 2) of the bitmap the filter screen shows, where
		// every filter check reads.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** A finger drawn across the view from x0 to x1 at height y. */
	private static void drag(View view, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp t. Moves step by 10 pixels, so 40 to 200 sends moves at
		// 40, 50, … 200, seventeen in all; x1 gets a move only when x1 − x0 is a multiple of 10.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (float x = x0; x <= x1; x += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at (1, 1) inside the view, for controls that react to touch events
		// rather than to performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps Done until the share screen has its picture ready and posts. */
	private static void post(Activity share) {
		// Done is tapped again on each poll, since a tap made too early leaves the screen open;
		// the wait ends once it is finishing.
		assertTrue(waitFor(() -> {
			click(share, R.id.right);
			return share.isFinishing();
		}));
	}

	/** Returns to the home screen as the host does when a screen it started finishes: its result, then restart. */
	private static void back(Activity finished, ActivityController<ZennotecACT> home) {
		result(finished, home.get());
		// The full pause-to-resume cycle runs the home screen's restart path, as coming back from
		// another screen would.
		home.pause().stop().restart().start().resume();
	}

	private static Store.Moment latest(Store.User u) {
		synchronized (server.store()) {
			// reduce keeps the last match in the map's iteration order, or null when the user has
			// none; the read is made under the Store lock.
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
		View done = share.findViewById(R.id.right);
		EditText text = (EditText) share.findViewById(R.id.edit_text);
		// Done stays hidden while the text is empty or only spaces, and shows as soon as real text
		// is typed.
		assertEquals(View.GONE, done.getVisibility());
		text.setText("Hello world");
		assertEquals(View.VISIBLE, done.getVisibility());
		text.setText("   ");
		assertEquals(View.GONE, done.getVisibility());
		text.setText("Hello world");
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		// A thought is stored with ctp 5 and its text.
		assertEquals(5, latest(ann).ctp);
		assertEquals("Hello world", latest(ann).text);
		back(share, home);
		assertTrue(waitFor(() -> FeedTest.rows(home.get()).contains("Hello world")));

		// The reply to a thought that comes after the app's task has gone is taken without a crash.
		click(home.get(), R.id.composer_button_thought);
		Activity later = next();
		((EditText) later.findViewById(R.id.edit_text)).setText("Left behind");
		// With no running task, the post's reply must still be handled: the app sets its refresh
		// flag instead of crashing, and the text reaches the Store.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
		click(later, R.id.right);
		assertTrue(waitFor(() -> ((MyApplication) app()).needRefreshFlag == MyApplication.ReFreshFlag.REFRESH));
		assertEquals("Left behind", latest(ann).text);
	}

	@Test
	public void photoFromTheGalleryIsFilteredAndPosted() throws Exception {
		Store.User ann = user("Ann");
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_photo);
		// Item 1 of the photo source dialog asks for a gallery pick; the test answers the
		// GET_CONTENT request with a picture URI itself.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(home.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(0xc86432)));
		Activity lomo = next();
		assertTrue(lomo instanceof LomoFilterActivity);
		// button_change_to_oid selects the grey filter, as the filter test shows; ok returns the
		// filtered picture to the home screen, which then opens the share screen.
		click(lomo, R.id.button_change_to_oid);
		click(lomo, R.id.ok_btn);
		result(lomo, home.get());
		Activity share = next();
		ImageView photo = (ImageView) share.findViewById(R.id.share_moment_photo);
		assertTrue(waitFor(() -> photo.getDrawable() != null));
		// Tapping the preview opens a zoom screen, which must load the picture too.
		click(share, R.id.share_moment_photo);
		Activity zoom = next();
		assertTrue(waitFor(() -> ((ImageView) zoom.findViewById(R.id.zoomview)).getDrawable() != null));
		post(share);
		assertTrue(waitFor(() -> latest(ann) != null));
		Store.Moment m = latest(ann);
		assertEquals(1, m.ctp);
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(server.store().pictures.get(m.photo)));
		int rgb = posted.getRGB(posted.getWidth() / 2, posted.getHeight() / 2);
		// Blue is compared against red and against green, each within 2, so the posted centre is
		// grey.
		assertEquals(rgb & 0xff, (rgb >> 16) & 0xff, 2);
		assertEquals(rgb & 0xff, (rgb >> 8) & 0xff, 2);
	}

	@Test
	public void filtersChangeThePixelsAsTheirButtonsSay() throws Exception {
		// The filter screen is started on its own, with the picture URI as the photo extra.
		Activity lomo = Robolectric.buildActivity(LomoFilterActivity.class,
				new Intent().putExtra("photo", picture(0xc86432).toString())).setup().get();
		click(lomo, R.id.button_change_to_source);
		// o is the source centre pixel; each filter must turn it into the value computed here from
		// r, g and b.
		int o = centre(lomo), r = Color.red(o), g = Color.green(o), b = Color.blue(o);
		click(lomo, R.id.button_change_to_oid);
		// Weighted grey: for r 200, g 100, b 50 it is (59800 + 58700 + 5700) / 1000 = 124.
		int grey = (r * 299 + g * 587 + b * 114) / 1000;
		assertEquals(Color.rgb(grey, grey, grey), centre(lomo));
		click(lomo, R.id.button_change_to_3);
		// Inverse: that same pixel becomes 55, 155, 205.
		assertEquals(Color.rgb(255 - r, 255 - g, 255 - b), centre(lomo));
		click(lomo, R.id.button_change_to_block);
		// Each channel is scaled by 176, 190 and 197 out of 255 and then shifted, with integer
		// division: 200 → 138 + 20 = 158, 100 → 74 + 5 = 79, 50 → 38 − 15 = 23.
		assertEquals(Color.rgb(r * 0xb0 / 255 + 20, g * 0xbe / 255 + 5, b * 0xc5 / 255 - 15), centre(lomo));
		click(lomo, R.id.button_change_to_source);
		// Source restores the original pixel exactly, so a filter works from the original picture
		// and not from the last result.
		assertEquals(o, centre(lomo));
	}

	@Test
	public void doodleIsSharedAsAPhoto() throws Exception {
		Store.User ann = user("Ann");
		ActivityController<ZennotecACT> home = home(ann);
		// The button tapped here opens the doodle screen; its canvas is the first child of
		// myview2.
		click(home.get(), R.id.composer_button_music);
		Activity scrawl = next();
		PaintPathView canvas = (PaintPathView) ((ViewGroup) scrawl.findViewById(R.id.myview2)).getChildAt(0);
		int green = scrawl.getResources().getColor(R.color.five);
		// b5 selects colour five; the stroke along y = 100 from 40 to 200 must paint (150, 100)
		// with it.
		tap(scrawl.findViewById(R.id.b5));
		drag(canvas, 40, 200, 100);
		assertEquals(green, canvas.mBitmap.getPixel(150, 100));
		// redo_bitmap clears the canvas back to white.
		click(scrawl, R.id.redo_bitmap);
		assertEquals(Color.WHITE, canvas.mBitmap.getPixel(150, 100));
		drag(canvas, 40, 200, 100);
		click(scrawl, R.id.setpaint);
		// button2 in the paint popup gives a brush whose stroke from 40 to 100 leaves (60, 100)
		// fully transparent.
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.button2));
		drag(canvas, 40, 100, 100);
		assertEquals(0, Color.alpha(canvas.mBitmap.getPixel(60, 100)));
		click(scrawl, R.id.pic_paint);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_btn).performClick();
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		// The picture chosen through pic_btn is handed back as a gallery result; it must show at
		// the posted image's centre, while the green stroke past the cleared stretch stays at
		// (150, 100).
		shadowOf(scrawl).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(0x3366cc)));
		click(scrawl, R.id.right);
		Activity share = next();
		post(share);
		// Posting from the share screen also finishes the doodle screen.
		assertTrue(scrawl.isFinishing());
		assertTrue(waitFor(() -> latest(ann) != null));
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(server.store().pictures.get(latest(ann).photo)));
		assertEquals(green & 0xffffff, posted.getRGB(150, 100) & 0xffffff);
		assertEquals(0x3366cc, posted.getRGB(posted.getWidth() / 2, posted.getHeight() / 2) & 0xffffff);
	}

	@Test
	public void momentWithAFriendAndAContact() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		// Carl exists only in the address book and Bob only as a friend; the list must offer both.
		Contacts.rows.add(new String[] { "Carl", "555-0101", "carl@mail.example" });
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_people);
		ActivityController<PeopleSelectACT> people = Robolectric.buildActivity(PeopleSelectACT.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		Activity select = people.get();
		ListView list = (ListView) select.findViewById(R.id.people_list);
		assertTrue(waitFor(() -> names(list).containsAll(List.of("Bob", "Carl"))));
		EditText search = (EditText) select.findViewById(R.id.search_box);
		// bo matches Bob regardless of case, and ticking him clears the search box.
		search.setText("bo");
		assertEquals(List.of("Bob"), names(list));
		check(list, 0);
		assertEquals("", search.getText().toString());
		// Carl is ticked from the full list once the search has been cleared.
		check(list, names(list).lastIndexOf("Carl"));
		assertEquals(View.VISIBLE, select.findViewById(R.id.right).getVisibility());
		click(select, R.id.right);
		Activity share = next();
		((EditText) share.findViewById(R.id.edit_text)).setText("Lunch");
		// Leaving the share screen with left and restarting the select screen must keep the
		// selection and the text: the second share screen gets no typed text, yet it posts Lunch.
		click(share, R.id.left);
		result(share, select);
		people.pause().stop().restart().start().resume();
		click(select, R.id.right);
		share = next();
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		Store.Moment m = latest(ann);
		// People moments have ctp 2 and a headline listing the chosen names.
		assertEquals(2, m.ctp);
		assertEquals("Lunch", m.text);
		assertEquals("with Bob, Carl", m.headline);
	}

	@Test
	public void placeNearbyOrAddedIsShared() {
		Store.User ann = user("Ann");
		// The location is given after the place screen opens, and the nearest place must head the
		// list.
		Activity compose = placeScreen(ann, 116.4041, 39.9151);
		assertTrue(waitFor(() -> FeedTest.rows(compose).size() > 1 && FeedTest.rows(compose).get(0).equals("Central Park Cafe")));
		((EditText) compose.findViewById(R.id.search_box)).setText("noodle");
		// A search ends the list with a row whose texts are the query and an empty line; when no
		// place matches, that row is the only one left.
		assertTrue(waitFor(() -> FeedTest.rows(compose).equals(List.of("Golden Noodle House", "8 Market Street", "noodle", ""))));
		((EditText) compose.findViewById(R.id.search_box)).setText("Ann's Bakery");
		assertTrue(waitFor(() -> FeedTest.rows(compose).equals(List.of("Ann's Bakery", ""))));
		ListView list = (ListView) compose.findViewById(R.id.list_view);
		// getView builds row 0 afresh for the click; confirming the dialog adds the place and
		// opens the share screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Activity share = next();
		assertEquals(share.getString(R.string.at_places_me, "Ann's Bakery"), text(share, R.id.add_place_button));
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		// Place moments have ctp 3 and an at headline.
		assertEquals(3, latest(ann).ctp);
		assertEquals("at Ann's Bakery", latest(ann).headline);
	}

	@Test
	public void anotherPlaceTappedAfterAddingOneIsShared() {
		Activity compose = placeScreen(user("Ann"), 116.4001, 39.9001);
		assertTrue(waitFor(() -> FeedTest.rows(compose).size() > 1));
		((EditText) compose.findViewById(R.id.search_box)).setText("mall");
		assertTrue(waitFor(() -> FeedTest.rows(compose).equals(List.of("City Mall", "1 Center Plaza", "mall", ""))));
		ListView list = (ListView) compose.findViewById(R.id.list_view);
		// City Mall takes position 0 with two texts, so position 1 is the row that adds the typed
		// query as a new place.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Activity added = next();
		// The add-place screen is left with left and its result handed back before City Mall is
		// tapped; the share screen must show City Mall, not the place that was being added.
		click(added, R.id.left);
		result(added, compose);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity share = next();
		assertEquals(share.getString(R.string.at_places_me, "City Mall"), text(share, R.id.add_place_button));
	}

	/** Opens the place composer from the user's feed and gives the device a location there. */
	private static Activity placeScreen(Store.User u, double longitude, double latitude) {
		click(home(u).get(), R.id.composer_button_place);
		Activity compose = next();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		here.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the location listeners the app has registered.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		return compose;
	}

	@Test
	public void musicFromTheCatalogueIsPreviewedAndShared() {
		Store.User ann = user("Ann");
		signIn(ann);
		String preview = "http://" + Store.PIC_HOST + "/api/real/music/track1.m4a";
		// The preview URL gets media info of 30000 ms with no preparation delay, so the shadow
		// player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, 0));
		Activity compose = Robolectric.buildActivity(ComposeMusicACT.class, new Intent(app(), ComposeMusicACT.class)).setup().get();
		ListView list = (ListView) compose.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> FeedTest.rows(compose).size() > 2 && FeedTest.rows(compose).get(0).equals("Morning Light")));
		View row = list.getAdapter().getView(0, null, list);
		// The artwork address is the reply's wbi prefix and the track's icon; the picture loads.
		ImageView artwork = (ImageView) row.findViewById(R.id.music_artwork);
		assertTrue(waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable));
		assertShows("album1", artwork);
		// After play and an idle, a freshly built row shows the pause icon, so the playing state
		// is kept by the adapter rather than by the old row view.
		row.findViewById(R.id.play_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.play_button);
		assertEquals(R.drawable.feed_video_pause_small, shadowOf(icon.getDrawable()).getCreatedFromResId());
		((EditText) compose.findViewById(R.id.search_box)).setText("luna blue");
		assertTrue(waitFor(() -> FeedTest.rows(compose).equals(List.of("Blue Hour", "by Luna Park"))));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity share = next();
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		// Music moments have ctp 4, a headline of title - artist, and full track and artwork URLs.
		assertEquals(4, latest(ann).ctp);
		assertEquals("Blue Hour - Luna Park", latest(ann).headline);
		assertEquals("http://" + Store.PIC_HOST + "/api/real/music/track5.m4a", latest(ann).musicUrl);
		assertEquals("http://" + Store.PIC_HOST + "/api/real/pic?f=jpg&w=100&h=100&n=album3", latest(ann).musicIcon);
	}

	@Test
	public void syncTargetsComeFromTheServer() {
		Store.User ann = user("Ann");
		// One weibo entry on the server enables the sina target; tapping it switches its
		// background to the on drawable.
		ann.weibo.put("1", "1");
		ActivityController<ZennotecACT> home = home(ann);
		click(home.get(), R.id.composer_button_thought);
		Activity share = next();
		click(share, R.id.sina);
		assertTrue(waitFor(() -> shadowOf(share.findViewById(R.id.sina).getBackground()).getCreatedFromResId() == R.drawable.sharing_facebook_on));
		// Tapping tencent starts a view of the server's OAuth page for Ann's uid.
		click(share, R.id.tencent);
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("/oauth/tencent?uid=" + ann.uid));
		((EditText) share.findViewById(R.id.edit_text)).setText("Synced");
		click(share, R.id.right);
		assertTrue(waitFor(() -> latest(ann) != null));
		// The moment records the id of the server-linked target as synced.
		assertEquals(List.of("1"), latest(ann).syncedTo);
	}

	@Test
	public void failedPostIsCachedAndResentOnceWhenTheNetworkIsBack() throws Exception {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		FeedTest.post(bob, "Bob was here");
		ActivityController<ZennotecACT> home = home(ann);
		assertTrue(waitFor(() -> FeedTest.rows(home.get()).contains("Bob was here")));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Pointing the proxy at a dead port makes requests fail; the old value is put back in
		// finally.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", deadPort());
		ServiceController<MomentCacheSendService> service;
		File[] cached;
		try {
			// With no active network, posting ends with the failure toast.
			shadowOf(cm).setActiveNetworkInfo(null);
			click(home.get(), R.id.composer_button_thought);
			Activity share = next();
			((EditText) share.findViewById(R.id.edit_text)).setText("Sent later");
			click(share, R.id.right);
			assertTrue(waitFor(() -> ShadowToast.showedToast(app().getString(R.string.commit_failure))));
			// The service the app asked to start is run once; afterwards send_cache holds exactly
			// one file.
			service = Robolectric.buildService(MomentCacheSendService.class, startedService()).create().startCommand(0, 1);
			cached = app().getFileStreamPath("send_cache").listFiles();
			assertEquals(1, cached.length);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Wi-Fi is connected and active while mobile is disconnected; the connectivity broadcast
		// and a second start of the service resend the cached post.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(startedService()).startCommand(0, 2);
		// Success also deletes the cache file.
		assertTrue(waitFor(() -> latest(ann) != null && !cached[0].exists()));
		assertEquals("Sent later", latest(ann).text);
		// The home screen on top shows the resent moment without being left.
		assertTrue(waitFor(() -> FeedTest.rows(home.get()).contains("Sent later")));
		// A second broadcast and start, followed by two seconds of idling, must not post again:
		// Ann ends with exactly one moment.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(startedService()).startCommand(0, 3);
		idleFor(2000);
		synchronized (server.store()) {
			assertEquals(1, server.store().moments.values().stream().filter(m -> m.uid.equals(ann.uid)).count());
		}
	}

	@Test
	public void funcScreensWorkWhenTheHostStartsThem() {
		signIn(user("Ann"));
		// MomentData from the host must show as the thought and the place; after private is
		// toggled, back returns it in the data extra.
		ShareMomentActivity.MomentData data = new ShareMomentActivity.MomentData().withMomentType(5).withThought("Quiet morning");
		data.place = new FoursquarePlace();
		data.place.name = "Star Cinema";
		Activity moment = Robolectric.buildActivity(ShareMomentActivity.class, ShareMomentActivity.intentFor(app(), data)).setup().get();
		assertEquals("Quiet morning", text(moment, R.id.edit_text));
		assertEquals("Star Cinema", text(moment, R.id.add_place_added_place));
		click(moment, R.id.sharing_private);
		moment.onBackPressed();
		ShareMomentActivity.MomentData back = (ShareMomentActivity.MomentData) shadowOf(moment).getResultIntent().getSerializableExtra("data");
		assertTrue(back.isPrivate);
		assertEquals("Quiet morning", back.thought);

		Activity music = Robolectric.buildActivity(FuncMusicActivity.class).setup().get();
		((EditText) music.findViewById(R.id.search_box)).setText("kite");
		// Lets time pass after typing before the search result is awaited.
		idleFor(300);
		ListView list = (ListView) music.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("Summer Road", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.track_name)).getText().toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity share = next();
		// The chosen track reaches the share screen inside MomentData, with musicId 6.
		assertEquals("6", BaseActivity.getExtraByClass(share.getIntent(), ShareMomentActivity.MomentData.class).musicId);
	}

	/** The last service the app asked the host to start for its cached posts. */
	private static Intent startedService() {
		// Drains every queued service start and keeps the last one aimed at
		// MomentCacheSendService; a later call sees only starts made since this one.
		Intent intent, last = null;
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(MomentCacheSendService.class.getName()))
				last = intent;
		assertNotNull(last);
		return last;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Builds each row from the adapter, so rows that are not laid out are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return names;
	}

	/** Ticks the box of a row; the adapter gives each box the row's position as its id. */
	private static void check(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// findViewById(position) relies on that id; the idle runs the work the click posts.
		row.findViewById(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
