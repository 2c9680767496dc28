package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.ShareMomentACT;
import com.zennotec.act.ZennotecACT;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Store;

import www.enjoysay.com.R;

/** C1–C10: sharing a thought, a photo with filters, a doodle, people, a place, music; sync targets; resending. */
public class ShareTest extends AppTestBase {

	/** The host's running task, which MyApplication.forceRefresh reads after a post: the home screen on top. */
	@Before
	public void homeOnTop() {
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

	/** Returns to the home screen as the host does when a screen it started finishes: its result, then restart. */
	private static void back(Activity finished, ActivityController<ZennotecACT> home) {
		shadowOf(home.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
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
}
