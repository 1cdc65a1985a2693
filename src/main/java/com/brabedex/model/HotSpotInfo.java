/*
 * One hotspot: its id, type, url, advert flag and region string.
 */
package com.brabedex.model;

public class HotSpotInfo {
	public String id;
	public String type;
	public String url;
	public boolean isadvert;
	public String x1y1x2y2;
}
