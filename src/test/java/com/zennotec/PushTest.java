package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zennotec.act.EntryPointActivity;
import com.zennotec.act.MenuACT;
import com.zennotec.act.ZennotecACT;
import com.zennotec.model.Constants;
import com.zennotec.push.NotificationService;
import com.zennotec.utils.HSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.Store;
import www.enjoysay.com.R;

/** The push service a sign-in starts, its notifications, and sign out stopping it. */
public class PushTest extends AppTestBase {

	/** Signs in on the sign-in screen; returns {start, sign in}. */
	private static Activity[] signInThroughApp(Store.User u) {
		Activity start = launch();
		click(start, R.id.login_button);
		Activity signIn = next();
		((EditText) signIn.findViewById(R.id.username_or_email)).setText(u.email);
		((EditText) signIn.findViewById(R.id.password_edit)).setText("secret");
		click(signIn, R.id.sign_in_button);
		// The sign-in screen finishes only once the server has accepted the credentials.
		assertTrue(waitFor(signIn::isFinishing));
		return new Activity[] { start, signIn };
	}

	/** The push service the app started, run as the host runs it. */
	private static void runStartedPushService() {
		// Takes the service intent the sign-in started; a null here means no service was started.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		assertTrue(HSetting.isPushStarted(app()));
		// Runs the service as the system would: flags 0, start id 1.
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
	}

	private static void push(String message) {
		app().sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).putExtra(Constants.NOTIFICATION_DATA, message));
		// Lets the receiver's posted work run before the notification is checked.
		idleFor(0);
	}

	@Test
	public void pushedMessageNotifiesAndItsTapOpensTheFeedThatRefreshes() {
		Store.User ann = user("Ann");
		Store.Moment gone = FeedTest.post(ann, "Soon gone");
		FeedTest.post(ann, "Staying");
		signInThroughApp(ann);
		runStartedPushService();

		push("Bob commented on your moment");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class));
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Bob commented on your moment", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_stat_notify_path, shown.getSmallIcon().getResId());

		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(EntryPointActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(EntryPointActivity.class, tap).setup();
		Activity feed = next();
		assertTrue(feed instanceof ZennotecACT);
		// The feed is marked as opened from a push by an extra whose value is its own key.
		assertEquals(Constants.IS_PUSH_STARTED, feed.getIntent().getStringExtra(Constants.IS_PUSH_STARTED));
		assertTrue(waitFor(() -> FeedTest.rows(feed).contains("Soon gone")));

		synchronized (server.store()) {
			server.store().moments.remove(gone.id);
		}
		// A push that arrives while the feed is showing refreshes it and leaves no notification
		// behind; the earlier one is gone too.
		push("Bob removed a moment");
		assertTrue(waitFor(() -> !FeedTest.rows(feed).contains("Soon gone")));
		assertTrue(FeedTest.rows(feed).contains("Staying"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void signingOutStopsThePushService() {
		Store.User ann = user("Ann");
		Activity[] s = signInThroughApp(ann);
		runStartedPushService();
		// Robolectric does not return results on its own, so the sign-in result is handed to the
		// start screen, which then opens the feed.
		shadowOf(s[0]).receiveResult(s[1].getIntent(), shadowOf(s[1]).getResultCode(), shadowOf(s[1]).getResultIntent());
		Activity feed = next();
		click(feed, R.id.left);
		Activity menu = next();
		assertTrue(menu instanceof MenuACT);
		click(menu, R.id.sign_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);

		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(HSetting.isPushStarted(app()));
		// Signing out clears the stored uid to an empty string.
		assertEquals("", HSetting.getUserUid(app()));
	}
}
