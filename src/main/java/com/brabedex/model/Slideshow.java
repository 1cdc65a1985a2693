/*
 * Groups a page's slideshows under that page's id string; IssueActivity searches slideshowinfo by
 * id.
 */
package com.brabedex.model;

import java.util.Vector;

public class Slideshow {
	public String pageid;
	public Vector<SlideShowInfo> slideshowinfo = new Vector<SlideShowInfo>();
}
