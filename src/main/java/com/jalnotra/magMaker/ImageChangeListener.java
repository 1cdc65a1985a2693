package com.jalnotra.magMaker;

import android.view.View;

/** Told the 1-based number of the image that a slideshow scroll view now shows. */
public interface ImageChangeListener {

	public void imageChanged(int imageNo, View scrollView);
}
