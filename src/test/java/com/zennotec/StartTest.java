package com.zennotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zennotec.act.FakeZennotecACT;
import com.zennotec.act.ZennotecACT;

import org.junit.Test;

import www.enjoysay.com.R;

/** The app's start routes by the stored uid. */
public class StartTest extends AppTestBase {

	@Test
	public void withoutUidOpensPublicFeedWithRegisterAndLogin() {
		// With no uid stored, launch lands on the public feed with register and login shown.
		Activity screen = launch();
		assertTrue(screen instanceof FakeZennotecACT);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.register_button).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_button).getVisibility());
	}

	@Test
	public void withStoredUidOpensHomeFeed() {
		// Storing Ann's uid is what makes launch route to the home feed.
		signIn(user("Ann"));
		assertTrue(launch() instanceof ZennotecACT);
	}
}
