package com.brabedex.utility;

import android.content.res.Configuration;

import com.brabedex.config.ConfigurationParams;

/**
 * A region of the base page, given as "x1,y1,x2,y2", mapped to screen pixels. The page
 * fits the screen in the given orientation; zoomed, it is shown at its base size.
 */
public class InteractivityLoc {

	private final int x1, y1, width, height;

	public InteractivityLoc(String coords, int orientation, boolean isZoomed) {
		final String[] values = coords.split(",");
		final float scale = isZoomed ? 1f
				: ConfigurationParams.getScaleFactorWrtBasePage(orientation != Configuration.ORIENTATION_LANDSCAPE);
		final float left = Float.parseFloat(values[0].trim());
		final float top = Float.parseFloat(values[1].trim());
		x1 = Math.round(left * scale);
		y1 = Math.round(top * scale);
		width = Math.round((Float.parseFloat(values[2].trim()) - left) * scale);
		height = Math.round((Float.parseFloat(values[3].trim()) - top) * scale);
	}

	public int getX1() {
		return x1;
	}

	public int getY1() {
		return y1;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "x1:" + x1 + ",y1:" + y1 + ",width:" + width + ",height:" + height;
	}
}
