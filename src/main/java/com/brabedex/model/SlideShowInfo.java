/*
 * One slideshow: id, type, swipe direction, region string, images, and a CustomVrScrollView
 * reference kept with it.
 */
package com.brabedex.model;

import com.jalnotra.magMaker.CustomVrScrollView;

import java.util.Vector;

public class SlideShowInfo {
	public String id;
	public String type;
	public String swipedirection;
	public String x1y1x2y2;
	public Vector<SlideImage> slideImage = new Vector<SlideImage>();
	public CustomVrScrollView scollView;
}
