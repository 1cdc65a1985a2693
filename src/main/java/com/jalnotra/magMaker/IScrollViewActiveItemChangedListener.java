package com.jalnotra.magMaker;

/** Told the new 0-based active item when a scroll view pages. */
public interface IScrollViewActiveItemChangedListener {

	public void onActiveItemChanged(int newActiveItemPos);
}
