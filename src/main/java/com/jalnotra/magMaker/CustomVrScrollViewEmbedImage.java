/*
 * A vertical scroll view that keeps ScrollView's own scrolling and only classifies each finger
 * lift. A lift that barely moved on both axes is reported to the listener as a click. Any other
 * lift is checked for horizontal displacement past the configured threshold and reported as a
 * horizontal swipe in that direction. There is no item paging, and no interception override, so
 * onTouch sees only events dispatched to this view itself.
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

public class CustomVrScrollViewEmbedImage extends ScrollView implements View.OnTouchListener
{
	private final String TAG = CustomVrScrollViewEmbedImage.class.getSimpleName();
	private float currentScrollY, prevScrollY;
	/**
	 * True between gestures, so the next DOWN or MOVE records a fresh starting point.
	 */
	private boolean start = true;
	/**
	 * Never changed: the first layout scrolls to the top, later ones keep the user's position.
	 */
	private int scrollTo = 0;
	private float currentScrollX;
	private float prevScrollX;

	private IHrSwipeFromVrScrollListener mHorizontalSwipeListener = null;

	/**
	 * The default of 10 is always replaced in the constructor by the configured click threshold.
	 */
	private int CLICK_THRESHOLD = 10;
	private int HORIZONTAL_SWIPE_THRESHOLD;

	public CustomVrScrollViewEmbedImage(Context context, IHrSwipeFromVrScrollListener horizontalSwipeCallback)
	{
		super(context);
		this.mHorizontalSwipeListener = horizontalSwipeCallback;
		this.setOnTouchListener(this);

		// Sized to its content's width while filling the parent's height.
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));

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

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (!isLaidOut())
			smoothScrollTo(0, scrollTo);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		CommonStateParams.isTouchConsumed = true;
		// Returning false lets ScrollView's own onTouchEvent run, so normal vertical scrolling
		// still works.
		Boolean returnValue = false;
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

					// A click skips the swipe checks below.
					break;
				}

				// Unlike CustomVrScrollView, there is no overall horizontal check first, so this
				// warning is logged for every non-click lift.
				if (LogHelper.isDebugLoggingEnabled)
					LogHelper.handleLog(Log.WARN, TAG, "Encountered horizontal swipe in vertical scroll view!");

				// Example: starting at x 300 and lifting at x 650 with a threshold of 150 gives
				// 350, so it is reported as LEF_TO_RIGHT; smaller movements report nothing.
				if ((prevScrollX - currentScrollX) > HORIZONTAL_SWIPE_THRESHOLD)
				{
					if (mHorizontalSwipeListener != null)
						mHorizontalSwipeListener.onHorizontalSwipe(IHrSwipeFromVrScrollListener.HORIZONTAL_SWIPE_DIRECTION.RIGHT_TO_LEFT);

				} else if ((currentScrollX - prevScrollX) > HORIZONTAL_SWIPE_THRESHOLD)
				{
					if (mHorizontalSwipeListener != null)
						mHorizontalSwipeListener.onHorizontalSwipe(IHrSwipeFromVrScrollListener.HORIZONTAL_SWIPE_DIRECTION.LEF_TO_RIGHT);
				}
		}
		return returnValue;
	}

}
