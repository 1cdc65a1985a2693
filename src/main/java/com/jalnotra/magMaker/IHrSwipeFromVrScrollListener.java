package com.jalnotra.magMaker;

/** Told of a horizontal swipe, or of a tap, on a vertical scroll view. */
public interface IHrSwipeFromVrScrollListener {

	public enum HORIZONTAL_SWIPE_DIRECTION {
		RIGHT_TO_LEFT, LEF_TO_RIGHT
	}

	public void onHorizontalSwipe(HORIZONTAL_SWIPE_DIRECTION direction);

	public void onNoVerticalSwipeButClick(int x, int y);
}
