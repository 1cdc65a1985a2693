package com.brabedex.views;

/**
 * How the reader shows the pages: one at a time, or two side by side.
 */
public class PageView {

	public enum PAGE_MODE {
		SINGLE, DOUBLE
	}
}
