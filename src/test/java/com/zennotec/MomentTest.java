/*
 * Robolectric tests of the moment detail screen, the feed's emotion picker, the photo, artist and
 * video screens, the activity list and the place detail screen. The static helpers moment, comment
 * and activity write data straight into the stub server's Store while holding its lock. Tests then
 * sign in, open a screen through openFromFeed or openActivityList, and check both what the screen
 * shows and what the Store holds after taps. row and shows find a list row by the exact text of a
 * visible TextView among attached children, and tapRow turns such a row into an item click.
 */
package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennotec.act.ActivityActivity;
import com.zennotec.act.ArtistActivity;
import com.zennotec.act.NonFriendACT;
import com.zennotec.act.PermalinkActivity;
import com.zennotec.act.PhotoActivity;
import com.zennotec.act.PlaceDetailACT;
import com.zennotec.act.VideoActivity;
import com.zennotec.model.Video;
import com.zennotec.utils.ZennoTecUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

import www.enjoysay.com.R;

/** Moment detail, the feed emotion picker, photo, video and artist, activity list, place detail. */
public class MomentTest extends AppTestBase {

	@Before
	public void notClicked() {
		ZennoTecUtils.setClicked(false);
	}

	/** A moment of that user on the server, as a share of the given type leaves it. */
	static Store.Moment moment(Store.User u, int ctp, String headline) {
		Store store = server.store();
		// Holds the Store's lock, as the other helpers do, so the moment is posted and altered in
		// one step.
		synchronized (store) {
			// Posts with empty text through FeedTest.post, then overrides ctp and headline; these
			// tests use 1 for a photo, 3 for a place and 4 for music.
			Store.Moment m = FeedTest.post(u, "");
			m.ctp = ctp;
			m.headline = headline;
			return m;
		}
	}

	static void comment(Store.Moment m, Store.User by, String text) {
		Store store = server.store();
		synchronized (store) {
			// Appends a comment with a fresh Store id, the author's uid, the text and the current
			// time.
			m.comments.add(new Store.Comment(store.nextId(), by.uid, text, System.currentTimeMillis(), null));
		}
	}

	/** What happened to `to`, as the server records it (1 comment, 2 friend request). */
	static void activity(Store.User to, Store.User from, int type, Store.Moment m, String text) {
		Store store = server.store();
		synchronized (store) {
			Store.Activity a = new Store.Activity();
			a.id = store.nextId();
			a.to = to.uid;
			a.from = from.uid;
			a.type = type;
			// A null moment is stored as id 0, as for the friend request activities.
			a.momentId = m == null ? 0 : m.id;
			a.text = text;
			a.exp = -1;
			a.time = System.currentTimeMillis();
			store.activities.add(a);
		}
	}

	/** The on-screen view of a list that shows this text, or null. */
	static View row(Activity screen, int listId, String text) {
		// Unlike FriendsTest's helper, this returns at once and checks only each TextView's own
		// visibility, not its ancestors'; rows not attached to the list are not searched.
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	/**
	 * Defaults to R.id.list_view, the id that the feed and the activity list both use.
	 */
	static View row(Activity feed, String text) {
		return row(feed, R.id.list_view, text);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The comment bodies the detail screen shows, in order. */
	static List<String> comments(Activity detail) {
		// Child 0 of comment_view holds the moment's own text, so the tests look for the moment
		// there and long-click child 1 to reach the first real comment.
		ViewGroup list = (ViewGroup) detail.findViewById(R.id.comment_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.comment_body)).getText().toString());
		return out;
	}

	/** Taps the list row showing this text, as a finger on the row does. */
	static void tapRow(Activity screen, int listId, String text) {
		// Passes the row's adapter position and item id, so the list's item click listener sees
		// what a real tap would give.
		ListView list = (ListView) screen.findViewById(listId);
		View row = row(screen, listId, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Signs in, starts the app and taps the feed row showing this text; returns the screen it opens. */
	static Activity openFromFeed(Store.User who, String rowText) {
		signIn(who);
		Activity home = launch();
		// The feed fills asynchronously, so the row is awaited before it is clicked; the click
		// goes to the row view itself.
		assertTrue(waitFor(() -> row(home, rowText) != null));
		row(home, rowText).performClick();
		return next();
	}

	@Test
	public void momentDetailPostsCommentsAndEmotionAndDeletesComment() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		Activity detail = openFromFeed(ann, "Bob was here");
		assertTrue(detail instanceof PermalinkActivity);
		assertTrue(waitFor(() -> comments(detail).contains("Bob was here")));
		// Opening the detail screen must record Ann in the moment's seen map.
		assertTrue(m.seen.containsKey(ann.uid));

		((EditText) detail.findViewById(R.id.comment_dialog_text_input)).setText("Nice one");
		click(detail, R.id.comment_dialog_send_button);
		assertTrue(waitFor(() -> comments(detail).contains("Nice one")));
		assertEquals("Nice one", m.comments.get(0).text());

		// Opens the seen-it picker and chooses love; the idle lets the picker's delayed work run
		// before the stored emotion is awaited, which must have exp 2.
		click(detail, R.id.permalink_seenit_emotion_button);
		click(detail, R.id.emotion_button_love);
		idleFor(1000);
		assertTrue(waitFor(() -> m.emotions.containsKey(ann.uid)));
		assertEquals(2, m.emotions.get(ann.uid).exp());

		((ViewGroup) detail.findViewById(R.id.comment_view)).getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> !comments(detail).contains("Nice one")));
		assertTrue(m.comments.isEmpty());
	}

	@Test
	public void longThoughtShowsWholeOnTheDetailScreen() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		// 19 characters repeated 1100 times give a 20,900-character thought, which the detail
		// screen must show unabridged in the moment's entry.
		String thought = "A long day at sea. ".repeat(1100);
		FeedTest.post(bob, thought);
		Activity detail = openFromFeed(ann, thought);
		assertTrue(waitFor(() -> comments(detail).contains(thought)));
	}

	@Test
	public void someoneElsesCommentCannotBeDeleted() {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		befriend(ann, bob);
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		comment(m, eve, "Eve was too");
		Activity detail = openFromFeed(ann, "Bob was here");
		assertTrue(waitFor(() -> comments(detail).contains("Eve was too")));
		// Clears earlier dialogs, so the null check sees only what this long click opens.
		ShadowAlertDialog.reset();
		((ViewGroup) detail.findViewById(R.id.comment_view)).getChildAt(1).performLongClick();
		// A comment by someone other than the viewer opens no dialog, and the Store keeps it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, m.comments.size());
	}

	@Test
	public void feedEmotionPickerShowsWhoSawAndDeletesOwnMoment() {
		Store.User ann = user("Ann"), bob = user("Bob");
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		// Ann is marked as having seen Bob's moment, so Bob's picker must show the plural for one
		// viewer.
		m.seen.put(ann.uid, System.currentTimeMillis());
		signIn(bob);
		Activity home = launch();
		assertTrue(waitFor(() -> row(home, "Bob was here") != null));
		row(home, "Bob was here").findViewById(R.id.comment_button).performClick();
		idleFor(1000);
		String seen = app().getResources().getQuantityString(R.plurals.emotion_picker_deluxe_seenit, 1, 1);
		assertTrue(waitFor(() -> text(home, R.id.emotion_seenit_text).equals(seen)));

		// Delete plus the neutral confirmation removes the moment from the Store and from the
		// feed, and ends with the deleted toast.
		click(home, R.id.emotion_delete_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> !server.store().moments.containsKey(m.id)));
		assertTrue(waitFor(() -> row(home, "Bob was here") == null));
		assertEquals(app().getString(R.string.success_moment_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoOpensFullSizeAndSaves() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store.Moment m = moment(bob, 1, "");
		// A 120 × 80 JPEG is stored as the moment's picture, with its width and height set to
		// match.
		m.photo = server.store().putPicture(Store.image(0x3b6ea5, 120, 80, "jpg"));
		m.pw = 120;
		m.ph = 80;
		// A second, text moment gives the feed a row to wait on before the photo row is searched
		// for.
		FeedTest.post(bob, "Bob's note");
		File saved = new File("/sdcard/zennotec/img-save/" + m.photo + ".jpg");
		// Deleted first, so a non-empty file at the end was written by this run's save.
		saved.delete();
		signIn(ann);
		Activity home = launch();
		assertTrue(waitFor(() -> row(home, "Bob's note") != null));
		ListView list = (ListView) home.findViewById(R.id.list_view);
		View photoRow = null;
		// The first attached row that holds a photo view is the photo moment.
		for (int i = 0; i < list.getChildCount() && photoRow == null; i++)
			if (list.getChildAt(i).findViewById(R.id.photo) != null)
				photoRow = list.getChildAt(i);
		photoRow.findViewById(R.id.photo).performClick();
		Activity photo = next();
		assertTrue(photo instanceof PhotoActivity);
		ImageView shown = (ImageView) ((LinearLayout) photo.findViewById(R.id.photo_layout)).getChildAt(0);
		assertTrue(waitFor(() -> shown.getDrawable() instanceof BitmapDrawable));

		click(photo, R.id.save_btn);
		// Item 0 of the save dialog saves; the toast and the file are checked right after.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(app().getString(R.string.pic_saved_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void musicRowOpensArtistPageAndVideoPlays() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store.Moment m = moment(bob, 4, "City Rain - Luna Park");
		m.musicUrl = "http://" + Store.PIC_HOST + "/api/real/music/track2.m4a";
		// Music moments carry a track URL on the stub host and an icon name; the artist screen
		// must open visible, with its overlay player gone.
		m.musicIcon = "album1";
		Activity artist = openFromFeed(ann, "City Rain - Luna Park");
		assertTrue(artist instanceof ArtistActivity);
		assertEquals(View.VISIBLE, artist.findViewById(android.R.id.content).getVisibility());
		assertEquals(View.GONE, artist.findViewById(R.id.artist_overlay_player).getVisibility());

		// Nothing the server sends makes a video moment, so the host starts the video screen itself.
		Video video = new Video();
		video.streamable = true;
		video.setUrl("http://" + Store.PIC_HOST + "/video");
		// intentFor builds the video screen's start intent; once set up, the VideoView must hold
		// the same URL and be playing.
		Intent intent = VideoActivity.intentFor(app(), video);
		Activity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.video_view);
		assertEquals(video.getUrl(), shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	/** Signs in and opens the activity list from the menu. */
	static Activity openActivityList(Store.User who) {
		signIn(who);
		Activity home = launch();
		// The left button opens the menu, whose my_activity entry opens the activity list.
		click(home, R.id.left);
		Activity menu = next();
		click(menu, R.id.my_activity);
		Activity acts = next();
		assertTrue(acts instanceof ActivityActivity);
		return acts;
	}

	@Test
	public void activityListOpensTheMomentAndTheUser() {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		befriend(ann, bob);
		Store.Moment m = FeedTest.post(ann, "Ann says hi");
		// A type 1 activity with text Lovely from Bob on Ann's moment and a type 2 from Eve with
		// no moment; the list must show the comment text and a generated line naming Bob.
		activity(ann, bob, 1, m, "Lovely");
		activity(ann, eve, 2, null, "");
		Activity acts = openActivityList(ann);
		assertTrue(waitFor(() -> row(acts, "Lovely") != null));
		assertTrue(row(acts, "Bob commented on your moment") != null);

		// The comment row opens the moment's detail; Eve's request row opens her profile, whose
		// start comes only after the tap returns.
		tapRow(acts, R.id.list_view, "Lovely");
		Activity detail = next();
		assertTrue(detail instanceof PermalinkActivity);
		assertTrue(waitFor(() -> comments(detail).contains("Ann says hi")));

		tapRow(acts, R.id.list_view, "Eve wants to be your friend");
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		assertTrue(next() instanceof NonFriendACT);
	}

	@Test
	public void activityListPages() {
		Store.User ann = user("Ann"), bob = user("Bob");
		Store.Moment m = FeedTest.post(ann, "Ann says hi");
		for (int i = 0; i < 20; i++)
			activity(ann, bob, 1, m, "Comment " + i);
		Activity acts = openActivityList(ann);
		ListView list = (ListView) acts.findViewById(R.id.list_view);
		// With 20 activities stored, the adapter reports 16 entries at first and 21 once the more
		// row holding ref is tapped; the adapter count is used because attached children cover
		// only laid-out rows.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16));
		((View) acts.findViewById(R.id.ref).getParent()).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 21));
	}

	@Test
	public void placeRowOpensPlaceWithVisitors() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store store = server.store();
		// Star Cinema is taken from the places the Store already holds; get throws if none has
		// that name.
		Store.Place cinema = store.places.values().stream().filter(p -> p.name.equals("Star Cinema")).findFirst().get();
		Store.Moment m = moment(bob, 3, "at Star Cinema");
		// The moment points at the place, and a check-in ties Bob to it, so the place screen lists
		// Bob as a visitor.
		m.place = cinema;
		cinema.checkins.add(new Store.Checkin(bob.uid, m.id, m.time));
		Activity place = openFromFeed(ann, "at Star Cinema");
		assertTrue(place instanceof PlaceDetailACT);
		assertTrue(waitFor(() -> row(place, R.id.place_list, "Bob") != null));
		assertEquals("Star Cinema", text(place, R.id.top_title));
		assertEquals(cinema.phone, text(place, R.id.place_phone_body));
		// The map image loads asynchronously and must arrive.
		assertTrue(waitFor(() -> ((ImageView) place.findViewById(R.id.place_map)).getDrawable() != null));

		// Tapping the visitor starts another screen; only that some start happens is checked.
		tapRow(place, R.id.place_list, "Bob");
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
	}
}
