/*
 * Robolectric tests of the friend screens, run against the stub server's Store. Each test creates
 * users, sets their friendship values with setFs or befriend, and signs in. It then walks from the
 * feed to the friend list through openFriends, and on to the add-friends hub through openHub. Rows
 * are located by the exact text they show: row waits until find sees a match among the list's
 * attached children, and shows searches each child's view tree for a shown TextView. Server
 * replies arrive asynchronously, so outcomes are awaited with waitFor before the Store's fs
 * values, related lists or invitations are asserted.
 */
package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.act.CommonFriendsListACT;
import com.zennotec.act.ContactsACT;
import com.zennotec.act.FriendsListACT;
import com.zennotec.act.FriendsToolACT;
import com.zennotec.act.InviteACT;
import com.zennotec.act.NonFriendACT;
import com.zennotec.model.Friend;
import com.zennotec.utils.HSetting;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;
import www.enjoysay.com.R;

/** Friend list, add-friends hub, contacts, invite, someone's profile and common friends. */
public class FriendsTest extends AppTestBase {
	/**
	 * The stub server's Store, read and written directly by each test to set up users and
	 * relations and to check what the app sent.
	 */
	private final Store store = server.store();

	@Test
	public void acceptedRequestMakesBothFriends() {
		Store.User me = user("Fay"), carol = user("Carol");
		// Carol's value toward Fay is 1 before the list opens, so the list shows her with a share
		// button; tapping it must end with the share_success toast and each user in the other's
		// related(…, 0) list.
		store.setFs(carol.uid, me.uid, 1);
		Activity list = openFriends(me);
		View row = row(list, R.id.frd_list, "Carol");
		row.findViewById(R.id.share).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast(app().getString(R.string.share_success))));
		assertTrue(store.related(me.uid, 0).contains(carol.uid));
		assertTrue(store.related(carol.uid, 0).contains(me.uid));
	}

	@Test
	public void removedFriendLeavesBothLists() {
		Store.User me = user("Gil"), bob = user("Bob");
		befriend(me, bob);
		Activity list = openFriends(me);
		// Waits for Bob's row to load before edit mode is switched on.
		row(list, R.id.frd_list, "Bob");
		click(list, R.id.edit_frd);
		// The row is looked up again after edit mode, so the remove button is read from the view
		// now on screen; it must be shown before it is tapped.
		View remove = row(list, R.id.frd_list, "Bob").findViewById(R.id.remove_friend_button);
		assertTrue(waitFor(remove::isShown));
		remove.performClick();
		// The confirmation dialog's positive button carries out the removal; afterwards Bob's row
		// must be gone and both directions of fs must read 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> find(list, R.id.frd_list, "Bob") == null));
		assertEquals(3, store.fs(me.uid, bob.uid));
		assertEquals(3, store.fs(bob.uid, me.uid));
	}

	@Test
	public void friendRemovedElsewhereLeavesTheListWhenItReturns() {
		Store.User me = user("Uma"), vic = user("Vic");
		befriend(me, vic);
		signIn(me);
		click(launch(), R.id.right);
		// A controller is built from the started intent instead of using next(), so the test can
		// drive the list's pause, stop, restart and resume by hand.
		ActivityController<FriendsListACT> list = Robolectric.buildActivity(FriendsListACT.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		row(list.get(), R.id.frd_list, "Vic");
		list.pause().stop();
		// While the list is stopped, Vic's side is set to 3 on the server only; on resume the list
		// must reload, show its empty view and drop Vic's row.
		store.setFs(vic.uid, me.uid, 3);
		list.restart().start().resume();
		assertTrue(waitFor(list.get().findViewById(R.id.emptyView)::isShown));
		assertTrue(waitFor(() -> find(list.get(), R.id.frd_list, "Vic") == null));
	}

	@Test
	public void uploadedContactsComeFirstInSuggestionsAndCanBeAdded() {
		Store.User me = user("Hana"), gus = user("Gus");
		gus.phone = "5550" + gus.uid;
		// Gus's number is only in the device address book; answering the dialog with the negative
		// button uploads it, and contactsZip turning non-null shows the upload reached the server.
		Contacts.rows.add(new String[] { "Gus Contact", gus.phone, "" });
		Activity hub = openHub(me);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> me.contactsZip != null));
		assertEquals(gus.phone, me.contacts.get(0)[1]);
		View row = row(hub, R.id.list_view, "Gus");
		// The suggestion that comes from the uploaded contact must sit at list position 2.
		assertEquals(2, ((ListView) hub.findViewById(R.id.list_view)).getPositionForView(row));
		// Adding sets Hana's value toward Gus to 1 and Gus's toward Hana to 2, and the row then
		// shows its checkmark.
		row.findViewById(R.id.button).performClick();
		assertTrue(waitFor(() -> store.fs(me.uid, gus.uid) == 1));
		assertEquals(2, store.fs(gus.uid, me.uid));
		assertTrue(waitFor(() -> row(hub, R.id.list_view, "Gus").findViewById(R.id.path_friend_checkmark).isShown()));
	}

	@Test
	public void suggestionsArePagedAndSearchFindsPartOfAName() {
		Store.User me = user("Ivo");
		// With 41 fillers plus the target, the first load must show exactly 42 non-footer rows,
		// and the extra page must push the count past that.
		for (int i = 0; i < 41; i++)
			user("Filler");
		Store.User target = user("Maribel Quintessa");
		Activity hub = openHub(me);
		answer(DialogInterface.BUTTON_POSITIVE);
		ListView list = hub.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getCount() - list.getFooterViewsCount() == 42));
		// Scrolling to the last row brings the ref view into sight; its parent is the row that
		// loads the next page.
		list.setSelection(list.getCount() - 1);
		View more = hub.findViewById(R.id.ref);
		assertTrue(waitFor(more::isShown));
		((View) more.getParent()).performClick();
		assertTrue(waitFor(() -> list.getCount() - list.getFooterViewsCount() > 42));
		((TextView) hub.findViewById(R.id.search_box)).setText("Quint");
		row(hub, R.id.list_view, target.name);
	}

	@Test
	public void contactsAddUsersAndInviteOthers() throws Exception {
		Store.User me = user("Jon"), kim = user("Kim");
		kim.phone = "5551" + kim.uid;
		String other = "5552" + kim.uid;
		// Kim is known to the server through Jon's contacts and is also in the address book; Lee's
		// number belongs to no user, and Nia has no number at all.
		me.contacts.add(new String[] { "Kim", kim.phone, "" });
		Contacts.rows.add(new String[] { "Kim Mobile", kim.phone, "" });
		Contacts.rows.add(new String[] { "Lee Offline", other, "" });
		Contacts.rows.add(new String[] { "Nia Nameonly", "", "" });
		Activity hub = openHub(me);
		ListView tools = hub.findViewById(R.id.list_view);
		tools.performItemClick(row(hub, R.id.list_view, app().getString(R.string.invite_tool_contacts_title)), 0, 0);
		Activity contacts = next();
		assertTrue(contacts instanceof ContactsACT);
		row(contacts, R.id.list_view, "Kim").findViewById(R.id.button).performClick();
		assertTrue(waitFor(() -> store.fs(me.uid, kim.uid) == 1));
		// A contact's number goes over https, and its reply may come once a search without it has begun.
		EditText search = contacts.findViewById(R.id.search_box);
		// Inside httpsOnly the invite for Lee is sent, and the search box changes before its reply
		// is back; the wait ends only when an invitation from Jon to Lee's number is stored and
		// the latest dialog is closed.
		httpsOnly(() -> {
			row(contacts, R.id.list_view, "Lee Offline").findViewById(R.id.button).performClick();
			search.setText("Kim");
			assertTrue(waitFor(() -> store.invitations.stream().anyMatch(i -> i[0].equals(me.uid) && i[3].equals(other))
					&& !ShadowDialog.getLatestDialog().isShowing()));
		});
		search.setText("");
		// Nia, with an empty number, is tapped too; the final count of one invitation from Jon
		// shows that this tap sends none.
		row(contacts, R.id.list_view, "Nia Nameonly").findViewById(R.id.button).performClick();
		search.requestFocus();
		// Typing Lee while the box has focus filters Kim out; after focus is cleared, Kim's row
		// must be found again, and tapping it opens a screen whose friend extra carries Kim's uid.
		search.setText("Lee");
		assertTrue(waitFor(() -> find(contacts, R.id.list_view, "Kim") == null));
		search.clearFocus();
		ListView list = contacts.findViewById(R.id.list_view);
		View kimRow = row(contacts, R.id.list_view, "Kim");
		list.performItemClick(kimRow, list.getPositionForView(kimRow), 0);
		assertEquals(kim.uid, ((Friend) next().getIntent().getSerializableExtra("friend")).uid);
		assertEquals(1, store.invitations.stream().filter(i -> i[0].equals(me.uid)).count());
	}

	@Test
	public void inviteByEmail() throws Exception {
		Store.User me = user("Max");
		Activity hub = openHub(me);
		ListView tools = hub.findViewById(R.id.list_view);
		tools.performItemClick(row(hub, R.id.list_view, app().getString(R.string.invite_tool_email_title)), 1, 1);
		Activity invite = next();
		assertTrue(invite instanceof InviteACT);
		((TextView) invite.findViewById(R.id.invite_email_address)).setText("newcomer" + me.uid + "@mail.example");
		httpsOnly(() -> {
			click(invite, R.id.right);
			assertTrue(waitFor(() -> ShadowToast.showedToast(app().getString(R.string.invite_sended))));
		});
		assertTrue(store.invitations.stream().anyMatch(i -> i[2].equals("newcomer" + me.uid + "@mail.example")));
	}

	@Test
	public void profileOfARequesterRejects() {
		Store.User me = user("Ned"), ola = user("Ola");
		// Ola's value toward Ned is 1, so tapping her row opens the non-friend profile; the start
		// is awaited because it may come only after the tap returns.
		store.setFs(ola.uid, me.uid, 1);
		Activity list = openFriends(me);
		ListView rows = list.findViewById(R.id.frd_list);
		View row = row(list, R.id.frd_list, "Ola");
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
		Activity profile = next();
		assertTrue(profile instanceof NonFriendACT);
		View reject = profile.findViewById(R.id.cover_reject_friend);
		// Reject must be shown before it is tapped; the profile then finishes, and both directions
		// read 3.
		assertTrue(waitFor(reject::isShown));
		reject.performClick();
		assertTrue(waitFor(profile::isFinishing));
		assertEquals(3, store.fs(me.uid, ola.uid));
		assertEquals(3, store.fs(ola.uid, me.uid));
	}

	@Test
	public void profileAddsAndListsCommonFriends() {
		Store.User me = user("Pia"), quin = user("Quin"), rex = user("Rex");
		quin.phone = "5553" + quin.uid;
		me.contacts.add(new String[] { "Quin", quin.phone, "" });
		befriend(me, rex);
		befriend(quin, rex);
		// Saved before the hub opens; this test answers no upload dialog before it looks for
		// Quin's row.
		HSetting.saveUserUploadContacts(1, app());
		Activity hub = openHub(me);
		ListView tools = hub.findViewById(R.id.list_view);
		View row = row(hub, R.id.list_view, "Quin");
		// Quin appears through Pia's stored contacts; tapping the row opens Quin's profile, whose
		// add button sets Pia's value toward Quin to 1.
		tools.performItemClick(row, tools.getPositionForView(row), 0);
		Activity profile = next();
		View add = profile.findViewById(R.id.cover_add_friend);
		assertTrue(waitFor(add::isShown));
		add.performClick();
		assertTrue(waitFor(() -> store.fs(me.uid, quin.uid) == 1));
		// The right button opens the common friends list, which must list Rex and title itself
		// with a count of 1.
		click(profile, R.id.right);
		Activity common = next();
		assertTrue(common instanceof CommonFriendsListACT);
		row(common, R.id.frd_list, "Rex");
		assertEquals(app().getString(R.string.comment_friends_num, 1), text(common, R.id.frd_tit));
	}

	/** Signs in, starts the app and taps the feed's friends button. */
	private Activity openFriends(Store.User me) {
		signIn(me);
		Activity feed = launch();
		click(feed, R.id.right);
		Activity list = next();
		assertTrue(list instanceof FriendsListACT);
		return list;
	}

	/** The add-friends hub, from the friend list's add row. */
	private Activity openHub(Store.User me) {
		Activity list = openFriends(me);
		click(list, R.id.add_frd);
		Activity hub = next();
		assertTrue(hub instanceof FriendsToolACT);
		return hub;
	}

	/** Answers the upload-contacts question: positive declines, negative uploads. */
	private static void answer(int button) {
		// The dialog may appear only once the hub has loaded, so its arrival is awaited before a
		// button is pressed.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
	}

	/** Waits for the list row showing the text and returns it. */
	private static View row(Activity activity, int listId, String text) {
		assertTrue("no row " + text, waitFor(() -> find(activity, listId, text) != null));
		return find(activity, listId, text);
	}

	/**
	 * Looks only at the list's attached child views, so a row that is not laid out is not found.
	 * Returns the whole row view rather than the matching TextView, or null.
	 */
	private static View find(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	/**
	 * Depth-first search of the view tree for a TextView that is shown (it and every ancestor
	 * visible) and whose text equals the given string exactly.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return view.isShown() && ((TextView) view).getText().toString().equals(text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
