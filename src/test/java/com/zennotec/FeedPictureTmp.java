package com.zennotec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedPictureTmp extends AppTestBase {
	@Test
	public void picture() throws Exception {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		FeedTest.post(ann, "Ann says hi");
		Store.Moment m = FeedTest.post(bob, "Bob was here");
		synchronized (server.store()) {
			m.comments.add(new Store.Comment(server.store().nextId(), ann.uid, "Nice one", System.currentTimeMillis(), null));
			m.emotions.put(ann.uid, new Store.Emotion(server.store().nextId(), ann.uid, 2, System.currentTimeMillis()));
		}
		signIn(ann);
		Activity home = launch();
		waitFor(() -> FeedTest.rows(home).contains("Bob was here"));
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		idleFor(3000);
		shot(home, "/tmp/h_feed/home.png");
		click(home, www.enjoysay.com.R.id.composer_buttons_show_hide_button);
		idleFor(1000);
		shot(home, "/tmp/h_feed/composer.png");
	}

	static void shot(Activity a, String path) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
