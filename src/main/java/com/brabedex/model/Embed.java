/*
 * Holds one embedded item's settings, region string, file address and photo actions.
 */
package com.brabedex.model;

import java.util.Vector;

public class Embed {
	public String scrollable;
	public String swipedirection;
	public String type;
	public String x1y1x2y2;
	public String fileurl;
	public Vector<PhotoAction> photoaction = new Vector<PhotoAction>();
}
