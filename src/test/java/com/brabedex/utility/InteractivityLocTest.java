package com.brabedex.utility;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Regions of the 768x1024 base page on a 320x470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractivityLocTest {

	private static String map(int orientation, boolean isZoomed) {
		final InteractivityLoc loc = new InteractivityLoc("40, 200, 240, 300", orientation, isZoomed);
		return loc.getX1() + "," + loc.getY1() + " " + loc.getWidth() + "x" + loc.getHeight();
	}

	@Test
	public void regionIsScaledSoThatThePageFitsTheScreen() {
		// portrait: the page's width fits, 320/768
		assertEquals("17,83 83x42", map(Configuration.ORIENTATION_PORTRAIT, false));
		// landscape: the page's height fits, 320/1024
		assertEquals("13,63 63x31", map(Configuration.ORIENTATION_LANDSCAPE, false));
		assertEquals("40,200 200x100", map(Configuration.ORIENTATION_PORTRAIT, true));
	}
}
