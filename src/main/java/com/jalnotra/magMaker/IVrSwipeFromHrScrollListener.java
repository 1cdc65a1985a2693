package com.jalnotra.magMaker;

/** Told of a tap on a horizontal scroll view. */
public interface IVrSwipeFromHrScrollListener {

	public void onNoHorizontalSwipeButClick(int x, int y);
}
