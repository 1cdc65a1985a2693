/*
 * Pages a vertical stack of equal-height items, deciding only when the finger lifts. DOWN and MOVE
 * merely record where the gesture began. On lift, checks run in order: a near-stationary gesture
 * is reported as a click; a horizontal displacement past HORIZONTAL_SWIPE_THRESHOLD is forwarded
 * as a horizontal swipe; otherwise a vertical displacement past minFactor moves activeItem by one,
 * and the view snaps to activeItem*itemHeight. Thresholds come from the tablet or phone
 * configuration for the matched screen size. Events reach onTouch through interception and, with
 * the constructors that take a callback, as the view's own touch listener.
 */
package com.jalnotra.magMaker;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.ConfigurationParamsPhone;
import com.brabedex.config.ScreenDimensionChecker;
import com.brabedex.config.ScreenDimensionCheckerPhone;
import com.brabedex.db.GeneralDAO;
import com.brabedex.log.LogHelper;

public class CustomVrScrollView extends ScrollView implements View.OnTouchListener, IScrollToImage
{
	private final String TAG = CustomVrScrollView.class.getSimpleName();
	private float currentScrollY, prevScrollY;
	private float currentScrollX, prevScrollX;
	private boolean start;
	private int scrollTo = 0;
	private int activeItem;
	private int maxItem, itemHeight;
	private boolean shouldComputeItemScroll;
	private IHrSwipeFromVrScrollListener mHorizontalSwipeListener = null;
	private ImageChangeListener imageChangeListener;
	private IScrollViewActiveItemChangedListener mScrollViewActiveItemChangedListner;

	/**
	 * The default of 20 is always replaced in the constructor by the configured click threshold.
	 */
	private int CLICK_THRESHOLD = 20;
	private int HORIZONTAL_SWIPE_THRESHOLD;
	/**
	 * Minimum vertical displacement in pixels for a page change; it stays 0 unless the paging
	 * constructor ran, so any vertical movement past zero then pages.
	 */
	private int minFactor;

	public CustomVrScrollView(Context context)
	{
		super(context);

		activeItem = maxItem = 0;

		prevScrollY = 0;
		prevScrollX = 0;

		start = true;
		itemHeight = 0;
		shouldComputeItemScroll = false;

		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setVerticalScrollBarEnabled(Boolean.FALSE);
		setHorizontalScrollBarEnabled(Boolean.FALSE);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(Boolean.FALSE);
		setHorizontalFadingEdgeEnabled(Boolean.FALSE);

		if (GeneralDAO.getIsTablet())
		{
			HORIZONTAL_SWIPE_THRESHOLD = ConfigurationParams.getHorizontalSwipeThresholdForVerticalScrollView(ScreenDimensionChecker
					.getMatchingStandardScreenSize());

			CLICK_THRESHOLD = ConfigurationParams.getClickThreshold(ScreenDimensionChecker
					.getMatchingStandardScreenSize());
		} else
		{
			HORIZONTAL_SWIPE_THRESHOLD = ConfigurationParamsPhone.getHorizontalSwipeThresholdForVerticalScrollView(ScreenDimensionCheckerPhone
					.getMatchingStandardScreenSize());

			CLICK_THRESHOLD = ConfigurationParamsPhone.getClickThreshold(ScreenDimensionCheckerPhone
					.getMatchingStandardScreenSize());
		}
	}

	public CustomVrScrollView(Context context, IHrSwipeFromVrScrollListener horizontalSwipeCallback)
	{
		this(context);
		this.mHorizontalSwipeListener = horizontalSwipeCallback;
		// Registering itself as touch listener routes this view's own events to onTouch.
		this.setOnTouchListener(this);
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Each layout pass animates back to the current item's offset.
		smoothScrollTo(0, scrollTo);

	}

	public CustomVrScrollView(Context context, int maxItem, int itemHeight,
			IHrSwipeFromVrScrollListener horizontalSwipeCallback)
	{
		this(context);
		this.maxItem = maxItem;
		this.itemHeight = itemHeight;
		this.mHorizontalSwipeListener = horizontalSwipeCallback;
		this.setOnTouchListener(this);
		// Example: an itemHeight of 1000 divided by a configured value of 5 gives a minFactor of
		// 200 px.
		if (GeneralDAO.getIsTablet())
			minFactor = itemHeight
					/ (ConfigurationParams.getVerticalSwipeThresholdForHSV(ScreenDimensionChecker
							.getMatchingStandardScreenSize()));
		else
			minFactor = itemHeight
					/ (ConfigurationParamsPhone.getVerticalSwipeThresholdForHSV(ScreenDimensionCheckerPhone
							.getMatchingStandardScreenSize()));
		shouldComputeItemScroll = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		LogHelper.handleLog(Log.DEBUG, TAG, "onInterceptTouchEvent(),event:" + ev.getAction());
		onTouch(this, ev);
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Raised for every event, including the lift, which then lowers it again below.
		CommonStateParams.isTouchConsumed = true;
		// Returning true from the touch listener keeps ScrollView's own onTouchEvent from running,
		// so the content moves only through the snap after a lift.
		Boolean returnValue = true;
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (start)
				{
					prevScrollY = y;
					prevScrollX = x;
					start = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				CommonStateParams.isTouchConsumed = false;
				start = true;
				currentScrollY = y;
				currentScrollX = x;

				if (LogHelper.isDebugLoggingEnabled)
					LogHelper.handleLog(Log.DEBUG, TAG,
							"Verifying click event..,displacementX:" + Math.abs(currentScrollX - prevScrollX)
									+ "displacementY:" + Math.abs(currentScrollY - prevScrollY));

				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(currentScrollX - prevScrollX) < CLICK_THRESHOLD
						&& Math.abs(currentScrollY - prevScrollY) < CLICK_THRESHOLD)
				{
					if (LogHelper.isDebugLoggingEnabled)
						LogHelper.handleLog(Log.DEBUG, TAG, "Detected click instead of scroll..Notifying the same..");

					if (mHorizontalSwipeListener != null)
						mHorizontalSwipeListener.onNoVerticalSwipeButClick(x, y);

					// Leaves activeItem and the scroll position unchanged.
					break;
				}

				// A large horizontal movement is forwarded as a horizontal swipe instead of paging.
				if (Math.abs(currentScrollX - prevScrollX) > HORIZONTAL_SWIPE_THRESHOLD)
				{

					if (LogHelper.isDebugLoggingEnabled)
						LogHelper.handleLog(Log.WARN, TAG, "Encountered horizontal swipe in vertical scroll view!");

					// Example: a gesture starting at x 700 and lifting at 400 with a threshold of
					// 150 gives 300, so it is reported as RIGHT_TO_LEFT.
					if ((prevScrollX - currentScrollX) > HORIZONTAL_SWIPE_THRESHOLD)
					{

						if (mHorizontalSwipeListener != null)
							mHorizontalSwipeListener.onHorizontalSwipe(IHrSwipeFromVrScrollListener.HORIZONTAL_SWIPE_DIRECTION.RIGHT_TO_LEFT);

					} else if ((currentScrollX - prevScrollX) > HORIZONTAL_SWIPE_THRESHOLD)
					{
						if (mHorizontalSwipeListener != null)
							mHorizontalSwipeListener.onHorizontalSwipe(IHrSwipeFromVrScrollListener.HORIZONTAL_SWIPE_DIRECTION.LEF_TO_RIGHT);
					}
					// Stops here, so large vertical movement in the same gesture does not page.
					break;

				}

				// Example: a gesture starting at y 900 and lifting at 600 with a minFactor of 200
				// gives 300, so it moves to the next item unless already at maxItem-1.
				if ((prevScrollY - currentScrollY) > minFactor)
				{
					if (activeItem < (maxItem - 1))
					{
						activeItem = activeItem + 1;
						activeItemChanged();
					}
				} else if ((currentScrollY - prevScrollY) > minFactor)
				{
					if (activeItem > 0)
					{
						activeItem = activeItem - 1;
						activeItemChanged();
					}
				}
				scrollTo = activeItem * itemHeight;
				if (shouldComputeItemScroll)
					smoothScrollTo(0, scrollTo);
		}
		return returnValue;
	}

	public void addImageChangeListener(ImageChangeListener imageChangeListener)
	{
		this.imageChangeListener = imageChangeListener;
	}

	/**
	 * Takes a 1-based page number and does not notify the listeners.
	 */
	public void setActiveItem(int pageNo)
	{
		activeItem = pageNo - 1;
		scrollTo = activeItem * itemHeight;
		smoothScrollTo(0, scrollTo);
	}

	private void activeItemChanged()
	{
		if (imageChangeListener != null)
		{
			// The image listener gets a 1-based index, and the active-item listener gets the
			// 0-based one.
			imageChangeListener.imageChanged(activeItem + 1, this);
		}
		if (mScrollViewActiveItemChangedListner != null)
			mScrollViewActiveItemChangedListner.onActiveItemChanged(activeItem);

	}

	@Override
	public void scrollToImage(int imageIndx)
	{
		activeItem = imageIndx - 1;
		scrollTo = activeItem * itemHeight;
		smoothScrollTo(0, scrollTo);
	}

	public void setMaxItem(int maxItem)
	{
		this.maxItem = maxItem;
	}

	public void setActiveItemChangeListener(IScrollViewActiveItemChangedListener listner)
	{
		mScrollViewActiveItemChangedListner = listner;
	}

}
