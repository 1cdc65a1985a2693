/*
 * Groups a page's hotspot entries under that page's id string.
 */
package com.brabedex.model;

import java.util.Vector;

public class HotSpot {
	public String pageid;
	public Vector<HotSpotInfo> hotspotinfo = new Vector<HotSpotInfo>();
}
