/*
 * One slideshow image: full and thumbnail image addresses plus its photo actions.
 */
package com.brabedex.model;

import java.util.Vector;

public class SlideImage {
	public String fullimg;
	public String thumbimg;
	public Vector<PhotoAction> photoaction = new Vector<PhotoAction>();
}
