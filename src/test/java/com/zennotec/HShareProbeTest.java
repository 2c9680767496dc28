package com.zennotec;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quabemex.lomofilter.LomoFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HShareProbeTest {
	@Test
	public void probe() {
		System.out.println("GRAPHICS " + org.robolectric.shadows.ShadowView.class + " mode=" + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
		LomoFilterActivity a = Robolectric.buildActivity(LomoFilterActivity.class).get();
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 100, 50));
		a.processImage(b, null, null, null, 11);
		System.out.println("PIXEL " + Integer.toHexString(b.getPixel(1, 1)));
		assertEquals(Color.rgb(55, 155, 205), b.getPixel(1, 1));
	}
}
