package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.act.PermalinkActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Store;

import www.enjoysay.com.R;

/** D1–D6: moment detail, the feed emotion picker, photo, video, artist, activity list, place detail. */
public class MomentTest extends AppTestBase {

	/** The comment bodies the detail screen shows, in order. */
	static List<String> comments(Activity detail) {
		ViewGroup list = (ViewGroup) detail.findViewById(R.id.comment_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.comment_body)).getText().toString());
		return out;
	}

	/** The feed row on screen that shows this text, or null. */
	static View row(Activity feed, String text) {
		ListView list = (ListView) feed.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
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

	@Test
	public void momentDetailPostsAndDeletesComments() {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		signIn(ann);
		Activity home = launch();
		assertTrue(waitFor(() -> row(home, "Bob was here") != null));
		row(home, "Bob was here").performClick();
		Activity detail = next();
		assertTrue(detail instanceof PermalinkActivity);
		assertTrue(waitFor(() -> comments(detail).contains("Bob was here")));
		((EditText) detail.findViewById(R.id.comment_dialog_text_input)).setText("Nice one");
		click(detail, R.id.comment_dialog_send_button);
		assertTrue(waitFor(() -> comments(detail).contains("Nice one")));
		assertEquals("Nice one", m.comments.get(0).text());

		ViewGroup list = (ViewGroup) detail.findViewById(R.id.comment_view);
		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> !comments(detail).contains("Nice one")));
		assertTrue(m.comments.isEmpty());
	}
}
