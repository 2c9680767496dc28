package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.ZennotecACT;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Store;

import www.enjoysay.com.R;

/** B1–B5: the home feed, a user's path, the composer, pictures from the header, exit and statistics. */
public class FeedTest extends AppTestBase {

	/** A thought posted on the server by that user, as the share request leaves it. */
	static Store.Moment post(Store.User u, String text) {
		Store store = server.store();
		synchronized (store) {
			Store.Moment m = new Store.Moment();
			m.id = m.md = store.nextId();
			m.uid = u.uid;
			m.ctp = 5;
			m.time = System.currentTimeMillis();
			m.text = text;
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
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void homeFeedListsOwnAndFriendsMoments() {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		befriend(ann, bob);
		post(bob, "Bob was here");
		post(eve, "Eve is a stranger");
		post(ann, "Ann says hi");
		signIn(ann);
		Activity home = launch();
		assertTrue(home instanceof ZennotecACT);
		assertTrue(waitFor(() -> rows(home).contains("Ann says hi")));
		assertTrue(rows(home).contains("Bob was here"));
		assertFalse(rows(home).contains("Eve is a stranger"));
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getChildCount() > 0
				&& text(list.getChildAt(0), R.id.cover_clock).matches("\\d{1,2}:\\d{2} [AP]M")));
	}

	@Test
	public void pagingStopsAtTheEnd() {
		Store.User ann = user("Ann");
		for (int i = 1; i <= 45; i++)
			post(ann, "Moment " + i);
		signIn(ann);
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.list_view);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 40 + 1));
		assertFalse(rows(home).contains("Moment 5"));
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> rows(home).contains("Moment 1")));
		assertEquals(1 + 45 + 1, list.getAdapter().getCount());
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.GONE, footer.findViewById(R.id.progressbar).getVisibility());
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
		list.getChildAt(0).findViewById(R.id.cover_refresh).performClick();
		assertTrue(waitFor(() -> rows(home).contains("Fresh news")));
		assertTrue(rows(home).indexOf("Fresh news") < rows(home).indexOf("Old news"));
	}

	@Test
	public void deletedMomentLeavesTheListOnReturn() {
		Store.User ann = user("Ann");
		Store.Moment gone = post(ann, "Soon gone");
		post(ann, "Staying");
		signIn(ann);
		Robolectric.buildActivity(EntryPointActivity.class).setup();
		ActivityController<?> home = Robolectric.buildActivity(ZennotecACT.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		assertTrue(waitFor(() -> rows(home.get()).contains("Soon gone")));
		home.pause().stop();
		synchronized (server.store()) {
			server.store().moments.remove(gone.id);
		}
		home.restart().start().resume();
		assertTrue(waitFor(() -> !rows(home.get()).contains("Soon gone")));
		assertTrue(rows(home.get()).contains("Staying"));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
