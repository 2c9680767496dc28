/*
 * Tests the feed screens by seeding moments straight into the stub server store with post, then
 * launching as a signed-in or signed-out user. rows reads what the list shows by rendering every
 * adapter row. visibleRow searches only the rows on screen, so it returns views that can really be
 * clicked. The app loads over the network on background threads, so each check waits with waitFor
 * until the list has caught up. Store reads and writes take the store's lock because the server
 * thread writes it too, and latest reads a user's newest moment on the server.
 */
package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.act.ComposePlaceActivity;
import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.FakeZennotecACT;
import com.zennotec.act.NonFriendACT;
import com.zennotec.act.PeopleSelectACT;
import com.zennotec.act.ScrawlActivity;
import com.zennotec.act.ShareMomentACT;
import com.zennotec.act.SleepDialog;
import com.zennotec.act.ZennotecACT;
import com.zennotec.utils.HSetting;
import com.zennotec.views.ObservableListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

import www.enjoysay.com.R;

/** The home feed, a user's path, the composer, pictures from the header, exit and statistics. */
public class FeedTest extends AppTestBase {

	/** A thought posted on the server by that user, as the share request leaves it. */
	static Store.Moment post(Store.User u, String text) {
		// Holding the lock keeps taking the id and inserting the moment together, so the server
		// thread never sees one without the other.
		Store store = server.store();
		synchronized (store) {
			Store.Moment m = new Store.Moment();
			// One fresh id serves as both id and md, so ids grow in posting order and each later
			// post has a higher id.
			m.id = m.md = store.nextId();
			m.uid = u.uid;
			m.ctp = 5;
			m.time = System.currentTimeMillis();
			m.text = text;
			// Setting the headline to the text means the moment shows the same words whichever of
			// the two fields the feed renders.
			m.headline = text;
			store.moments.put(m.id, m);
			return m;
		}
	}

	/** The texts of every row the list's adapter renders. */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			collect(adapter.getView(i, null, list), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// Hidden and gone text views are skipped, so an empty comment slot adds nothing.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			texts.add(((TextView) v).getText().toString());
		// Walks children depth first, which keeps each row's texts in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void homeFeedListsOwnAndFriendsMoments() {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		// Friendship is stored both ways; Eve stays a stranger, so her moment must not reach Ann's
		// feed.
		befriend(ann, bob);
		post(bob, "Bob was here");
		post(eve, "Eve is a stranger");
		post(ann, "Ann says hi");
		signIn(ann);
		Activity home = launch();
		assertTrue(home instanceof ZennotecACT);
		// Waiting on Ann's own moment first ensures the first page has loaded before the friend
		// and stranger checks.
		assertTrue(waitFor(() -> rows(home).contains("Ann says hi")));
		assertTrue(rows(home).contains("Bob was here"));
		assertFalse(rows(home).contains("Eve is a stranger"));
		ListView list = (ListView) home.findViewById(R.id.list_view);
		// Child 0 is the header row, whose clock must read like 9:05 PM: one or two hour digits,
		// then two minute digits.
		assertTrue(waitFor(() -> list.getChildCount() > 0
				&& text(list.getChildAt(0), R.id.cover_clock).matches("\\d{1,2}:\\d{2} [AP]M")));
	}

	@Test
	public void pagingStopsAtTheEnd() {
		Store.User ann = user("Ann");
		// Forty-five moments with ascending ids, so Moment 45 is the newest.
		for (int i = 1; i <= 45; i++)
			post(ann, "Moment " + i);
		signIn(ann);
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.list_view);
		// The header, a first page of 40 and a footer row: the 40 newest are Moment 6 to 45, and
		// List.contains compares whole strings, so Moment 45 does not count as Moment 5.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 40 + 1));
		assertFalse(rows(home).contains("Moment 5"));
		// Selecting the last row brings the footer on screen, which loads the next page with the
		// remaining five moments.
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> rows(home).contains("Moment 1")));
		// 1 + 45 + 1 = 47 rows, with every moment now loaded.
		assertEquals(1 + 45 + 1, list.getAdapter().getCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1));
		View footer = list.getChildAt(list.getChildCount() - 1);
		// Scrolling to the end again with nothing left to load must leave the footer's progress
		// bar gone.
		assertEquals(View.GONE, footer.findViewById(R.id.progressbar).getVisibility());

		// A finger drawn down turns the list back up, and at the top its scroll position reads the top again.
		ObservableListView feed = (ObservableListView) list;
		long t = SystemClock.uptimeMillis();
		// Starts a drag at y 50. Each move goes 30 pixels further down, and the drag stops once
		// row 0 is first on screen or after 200 moves.
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int i = 1; i <= 200 && feed.getFirstVisiblePosition() > 0; i++)
			feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, 50 + 30 * i, 0));
		assertEquals(0, feed.getFirstVisiblePosition());
		assertEquals(0f, feed.computeVerticalScrollOffsetFactor(), 0f);
	}

	@Test
	public void refreshBringsNewMomentsIn() {
		Store.User ann = user("Ann");
		post(ann, "Old news");
		signIn(ann);
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> rows(home).contains("Old news") && list.getChildCount() > 0));
		post(ann, "Fresh news");
		// The refresh button lives in the header row, child 0.
		list.getChildAt(0).findViewById(R.id.cover_refresh).performClick();
		assertTrue(waitFor(() -> rows(home).contains("Fresh news")));
		// The newer moment must appear above the older one.
		assertTrue(rows(home).indexOf("Fresh news") < rows(home).indexOf("Old news"));
	}

	@Test
	public void deletedMomentLeavesTheListOnReturn() {
		Store.User ann = user("Ann");
		Store.Moment gone = post(ann, "Soon gone");
		post(ann, "Staying");
		signIn(ann);
		// Building the activities by hand keeps the ActivityController, which launch() does not
		// return, so the home screen can be stopped and restarted.
		Robolectric.buildActivity(EntryPointActivity.class).setup();
		ActivityController<?> home = Robolectric.buildActivity(ZennotecACT.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		assertTrue(waitFor(() -> rows(home.get()).contains("Soon gone")));
		// The moment is removed while the screen is stopped, so only the reload on return can drop
		// it from the list.
		home.pause().stop();
		synchronized (server.store()) {
			server.store().moments.remove(gone.id);
		}
		home.restart().start().resume();
		assertTrue(waitFor(() -> rows(home.get()).contains("Staying") && !rows(home.get()).contains("Soon gone")));
	}

	@Test
	public void publicFeedListsPublicMomentsBeforeSignIn() {
		Store.User zoe = user("Zoe");
		post(zoe, "Open to all");
		// priv is set before launch, so the server already treats the moment as private when the
		// public feed loads.
		post(zoe, "Only friends").priv = true;
		Activity start = launch();
		// No user is signed in, so the launcher leads to FakeZennotecACT.
		assertTrue(start instanceof FakeZennotecACT);
		assertTrue(waitFor(() -> rows(start).contains("Open to all")));
		assertFalse(rows(start).contains("Only friends"));
	}

	@Test
	public void myPathAndAFriendsPathAndAStrangersProfile() {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		befriend(ann, bob);
		post(ann, "Ann's own");
		post(bob, "Bob's own");
		Store.Moment commented = post(ann, "Ann asks");
		synchronized (server.store()) {
			// Eve's comment on Ann's moment puts a stranger's photo into Ann's feed.
			commented.comments.add(new Store.Comment(server.store().nextId(), eve.uid, "Eve answers", System.currentTimeMillis(), null));
		}
		signIn(ann);
		Activity home = launch();
		// Uses visibleRow rather than rows because this row's views are clicked later and must be
		// live children of the list.
		assertTrue(waitFor(() -> visibleRow(home, "Bob's own") != null));

		click(home, R.id.left);
		Activity menu = next();
		click(menu, R.id.my_path);
		Activity path = next();
		assertEquals("Ann's Moments", text(path, R.id.top_title));
		assertTrue(waitFor(() -> rows(path).contains("Ann's own")));
		assertFalse(rows(path).contains("Bob's own"));

		visibleRow(home, "Bob's own").findViewById(R.id.mixed_feed_author_photo).performClick();
		// The click starts the next screen only after a reply arrives, so the test peeks without
		// consuming until an intent appears.
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Activity bobs = next();
		assertTrue(bobs instanceof ZennotecACT);
		assertTrue(waitFor(() -> rows(bobs).contains("Bob's own")));
		assertFalse(rows(bobs).contains("Ann's own"));

		View row = visibleRow(home, "Eve answers");
		// The comment may sit in any of three slots; the photo is clicked in each visible slot,
		// and Eve's is the only comment on that moment.
		for (int slot : new int[] { R.id.feed_comments_1, R.id.feed_comments_2, R.id.feed_comments_3 })
			if (row.findViewById(slot).getVisibility() == View.VISIBLE)
				row.findViewById(slot).findViewById(R.id.comment_profile_photo).performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Activity eves = next();
		// A non-friend opens a profile screen whose add-friend button becomes visible once its
		// data arrives.
		assertTrue(eves instanceof NonFriendACT);
		assertEquals("Eve", text(eves, R.id.top_title));
		assertTrue(waitFor(() -> eves.findViewById(R.id.cover_add_friend).getVisibility() == View.VISIBLE));
	}

	@Test
	public void composerButtonsOpenTheirScreens() {
		signIn(user("Ann"));
		Activity home = launch();
		int[] buttons = { R.id.composer_button_place, R.id.composer_button_thought, R.id.composer_button_people,
				R.id.composer_button_music };
		Class<?>[] screens = { ComposePlaceActivity.class, ShareMomentACT.class, PeopleSelectACT.class, ScrawlActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(home, R.id.composer_buttons_show_hide_button);
			click(home, buttons[i]);
			// For each button in turn, next() must build exactly the class at the same index.
			assertEquals(screens[i], next().getClass());
		}
		click(home, R.id.composer_buttons_show_hide_button);
		click(home, R.id.composer_button_photo);
		// The photo button opens a dialog instead of a screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sleepAndAwakeArePostedAndShown() {
		Store.User ann = user("Ann");
		post(ann, "Good evening");
		signIn(ann);
		Activity home = launch();
		assertTrue(waitFor(() -> rows(home).contains("Good evening")));
		click(home, R.id.composer_buttons_show_hide_button);
		click(home, R.id.composer_button_sleep);
		// The Joda clock is fixed only around the item click, so the sleep dialog is built at a
		// known time and must show sleep_moon5. The finally block restores the system clock even
		// if the click throws.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 4, 26, 0, 0, DateTimeZone.UTC).getMillis());
		try {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
		Dialog sleep = ShadowDialog.getLatestDialog();
		assertTrue(sleep instanceof SleepDialog && sleep.isShowing());
		ImageView moon = (ImageView) sleep.findViewById(R.id.sleep_moon);
		assertEquals(R.drawable.sleep_moon5, shadowOf(moon.getDrawable()).getCreatedFromResId());
		// latest(ann) re-reads the store under its lock on each poll until the sleep choice's
		// moment with ctp 6 arrives.
		assertTrue(waitFor(() -> latest(ann).ctp == 6));
		sleep.findViewById(R.id.sleep_wake_button).performClick();
		// Waking posts a further moment, and the feed then shows both sentences.
		assertTrue(waitFor(() -> rows(home).contains("Ann is awake")));
		assertTrue(rows(home).contains("Ann is going to sleep"));

		click(home, R.id.composer_buttons_show_hide_button);
		click(home, R.id.composer_button_sleep);
		// Records the newest id, so the second choice is recognised only through a new moment with
		// ctp 7.
		long before = latest(ann).id;
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(waitFor(() -> latest(ann).id != before && latest(ann).ctp == 7));
	}

	@Test
	public void coverAvatarAndSystemCoverFromTheHeader() throws Exception {
		// Reports a camera and mounted storage to the app before its picture choosers are used.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(app().getCacheDir(), "picked.jpg");
		// The picked file holds the server's syscover2 bytes and is handed back as a gallery
		// result.
		Files.write(picked.toPath(), server.store().pictures.get("syscover2"));
		Store.User ann = user("Ann");
		signIn(ann);
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.cover_image) != null));

		list.getChildAt(0).findViewById(R.id.cover_image).performClick();
		// Item 1 starts a pick for a result; answering with the file URI makes the app upload the
		// picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The test expects uploaded picture names to start with "pic", so this shows the upload
		// replaced the cover.
		assertTrue(waitFor(() -> ann.cover.startsWith("pic")));
		assertTrue(waitFor(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast())));

		list.getChildAt(0).findViewById(R.id.cover_image).performClick();
		// Item 2 sets a system cover, after which the server holds syscover1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(waitFor(() -> ann.cover.equals("syscover1")));

		// The header's user photo opens the user's own path, where the same chooser sets the
		// avatar instead.
		list.getChildAt(0).findViewById(R.id.cover_user_photo).performClick();
		Activity path = next();
		ListView pathList = (ListView) path.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> pathList.getChildCount() > 0 && pathList.getChildAt(0).findViewById(R.id.cover_user_name) != null));
		pathList.getChildAt(0).findViewById(R.id.cover_user_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(path).receiveResult(shadowOf(path).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		assertTrue(waitFor(() -> ann.photo.startsWith("pic")));
	}

	@Test
	public void exitDialogAndStatisticsFromTheCounters() {
		Store.User ann = user("Ann");
		signIn(ann);
		Activity home = launch();
		// Launching signed in sends one statistics entry and an activation that carries the uid.
		assertTrue(waitFor(() -> ann.stats.size() == 1));
		synchronized (server.store()) {
			assertTrue(server.store().activations.stream().anyMatch(a -> ann.uid.equals(a.get("uid"))));
		}
		click(home, R.id.composer_buttons_show_hide_button);
		// Opens a screen from the composer before pressing back; its started intent is left
		// unconsumed.
		click(home, R.id.composer_button_music);

		// Back down and up show the exit dialog without finishing the screen; its neutral button
		// then ends it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertFalse(home.isFinishing());
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(home::isFinishing));

		// Backdates the saved previous time by 2 × 24 × 3600 × 1000 = 172,800,000 ms, two days,
		// after which the next launch must send a second entry.
		HSetting.savePreTime(app(), System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		launch();
		assertTrue(waitFor(() -> ann.stats.size() == 2));
		// The second entry must have ty "1", a positive ext and an sti under 60,000 ms.
		assertEquals("1", ann.stats.get(1).get("ty"));
		assertTrue(Long.parseLong(ann.stats.get(1).get("ext")) > 0);
		assertTrue(Long.parseLong(ann.stats.get(1).get("sti")) < 60 * 1000);
	}

	static Store.Moment latest(Store.User u) {
		synchronized (server.store()) {
			// Walks the moments from the highest id down, so the first match is the user's newest
			// moment; get() throws if the user has none.
			return server.store().moments.descendingMap().values().stream().filter(m -> m.uid.equals(u.uid)).findFirst().get();
		}
	}

	/** The visible list row of the screen that shows this text, or null. */
	static View visibleRow(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Searches only the children now on screen and matches substrings, unlike rows, which
		// matches whole texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(list.getChildAt(i), texts);
			for (String t : texts)
				if (t.contains(text))
					return list.getChildAt(i);
		}
		// Returns null when no visible row holds the text.
		return null;
	}

	static String text(View root, int id) {
		// Like AppTestBase.text, but searches under a row view instead of a whole activity.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
