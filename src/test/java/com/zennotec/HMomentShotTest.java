package com.zennotec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.Store;

import www.enjoysay.com.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HMomentShotTest extends AppTestBase {
	static void shot(Activity a, String name) throws Exception {
		idleFor(500);
		View root = a.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/h_moment/" + name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		Store.User ann = user("Ann"), bob = user("Bob"), eve = user("Eve");
		befriend(ann, bob);
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		MomentTest.comment(m, eve, "Eve was too");
		m.seen.put(eve.uid, 1L);
		m.emotions.put(eve.uid, new Store.Emotion(server.store().nextId(), eve.uid, 2, 1L));
		Store store = server.store();
		Store.Place cinema = store.places.values().stream().filter(p -> p.name.equals("Star Cinema")).findFirst().get();
		Store.Moment pm = MomentTest.moment(bob, 3, "at Star Cinema");
		pm.place = cinema;
		cinema.checkins.add(new Store.Checkin(bob.uid, pm.id, pm.time));
		MomentTest.activity(ann, bob, 1, m, "Lovely");
		Activity detail = MomentTest.openFromFeed(ann, "Bob was here");
		waitFor(() -> MomentTest.comments(detail).contains("Eve was too"));
		shot(detail, "permalink");
		MomentTest.click(detail, R.id.permalink_seenit_emotion_button);
		shot(detail, "permalink_picker");
		signedOut();
		Activity acts = MomentTest.openActivityList(ann);
		waitFor(() -> MomentTest.row(acts, "Lovely") != null);
		shot(acts, "acts");
		signedOut();
		signIn(ann);
		Activity home = launch();
		waitFor(() -> MomentTest.row(home, "Bob was here") != null);
		MomentTest.row(home, "Bob was here").findViewById(R.id.comment_button).performClick();
		idleFor(1000);
		waitFor(() -> false ? true : System.nanoTime() < 0);
		shot(home, "feedpicker");
	}
}
