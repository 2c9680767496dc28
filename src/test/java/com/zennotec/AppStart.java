package com.zennotec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): boots the app as the launcher does against the server
 * replacement, follows the screen EntryPointActivity opens, prints its visible text and saves a
 * picture of it to target/start.png. Not part of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		// Runs the looper in 20 ms steps for three seconds of wall time so background replies can
		// arrive. The idleFor after it then moves the looper clock on for delayed tasks.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		idleFor(3000);
		System.out.println("Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printText(root);
		// The decor view must already be laid out, because createBitmap throws on a width or
		// height of zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	private static void printText(View view) {
		// A hidden view hides its whole subtree, so it is not searched.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
