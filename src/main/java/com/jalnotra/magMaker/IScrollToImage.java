package com.jalnotra.magMaker;

/** A slideshow scroll view that can be moved to a 1-based image number. */
public interface IScrollToImage {

	public void scrollToImage(int imageIndx);
}
