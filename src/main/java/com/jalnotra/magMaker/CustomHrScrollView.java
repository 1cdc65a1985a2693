/*
 * Pages a horizontal strip of equal-width items with finger gestures. Intercepted events and the
 * view's own events both go through onTouchEvent. During DOWN and MOVE it drags the content by the
 * raw finger delta. On lift, a near-stationary gesture is reported to the listener as a click.
 * Otherwise the net horizontal displacement since the gesture began moves activeItem one step
 * forward or back, and the view snaps to activeItem*itemWidth. Only the constructor that takes
 * item count and width turns on snapping and sets the swipe threshold.
 */
package com.jalnotra.magMaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.ConfigurationParamsPhone;
import com.brabedex.config.ScreenDimensionChecker;
import com.brabedex.config.ScreenDimensionCheckerPhone;
import com.brabedex.db.GeneralDAO;
import com.brabedex.log.LogHelper;

@SuppressLint("ViewConstructor")
public class CustomHrScrollView extends HorizontalScrollView implements IScrollToImage{
	private final String TAG = CustomHrScrollView.class.getSimpleName();
	/**
	 * The prev values hold the raw finger position where the gesture began, or where the last move
	 * was when snapping is off; the current values hold the latest position.
	 */
	private float currentScrollX, prevScrollX, currentScrollY,prevScrollY;
	/**
	 * True between gestures, so the next DOWN or MOVE records a fresh starting point.
	 */
	private boolean start;
	/**
	 * X offset of the current item, scrolled to again on every layout pass.
	 */
	private int scrollTo = 0;
	private int  itemWidth,maxItem,activeItem;
	/**
	 * Minimum horizontal displacement in pixels that counts as a page swipe; it stays 0 unless the
	 * paging constructor ran.
	 */
	private int minFactor;
	private boolean shouldComputeItemScroll;
	private IScrollViewActiveItemChangedListener mScrollViewActiveItemChangedListner;
	private IVrSwipeFromHrScrollListener mVrScrollListener;

	private final int CLICK_THRESHOLD = 10;


	public CustomHrScrollView(Context context,IVrSwipeFromHrScrollListener vrScrollCallback) {
		super(context);
		activeItem = maxItem = 0;
		prevScrollX = 0;
		start = true;
		itemWidth = 0;
		shouldComputeItemScroll = false;
		prevScrollY = 0;
		currentScrollY = 0;
		mVrScrollListener = vrScrollCallback;
		// Tablets fill a FrameLayout parent, while phones fill the width and are centred in a
		// RelativeLayout parent.
		if(GeneralDAO.getIsTablet())
			setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		else
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_VERTICAL);
			setLayoutParams(params);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
  		// Each layout pass animates back to scrollTo, so a relayout keeps the current item
  		// aligned.
  		smoothScrollTo(scrollTo, 0);
		setVerticalScrollBarEnabled(Boolean.FALSE);
		setHorizontalScrollBarEnabled(Boolean.FALSE);
  		setFadingEdgeLength(0);
  		setVerticalFadingEdgeEnabled(Boolean.FALSE);
  		setHorizontalFadingEdgeEnabled(Boolean.FALSE);
	}

	public CustomHrScrollView(Context context,int maxItem,int itemWidth,IVrSwipeFromHrScrollListener listener, int orientation) 
	{
		this(context,listener);
		this.maxItem = maxItem;
		this.itemWidth = itemWidth;
		if(GeneralDAO.getIsTablet())
			minFactor = itemWidth/(ConfigurationParams.getHorizontalSwipeFactorForInteractivities(ScreenDimensionChecker.getMatchingStandardScreenSize(), orientation));
		else
			minFactor = itemWidth/(ConfigurationParamsPhone.getHorizontalSwipeFactorForInteractivities(ScreenDimensionCheckerPhone.getMatchingStandardScreenSize(), orientation));
		shouldComputeItemScroll = true;
	}
	
	// Tracks the gesture here as well, but never steals it from the children.
	@Override
	 public boolean onInterceptTouchEvent(MotionEvent event) {
		LogHelper.handleLog(Log.DEBUG,TAG, "onInterceptTouchEvent(),event:"+event.getAction());
		// If no child consumes the event, the framework also delivers it to onTouchEvent; that
		// second call sees a zero delta because currentScrollX was already updated.
		onTouchEvent(event);
		return false;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogHelper.handleLog(Log.DEBUG,TAG, "CustomHrScrollView.onTouchEvent(),event.getAction():"+event.getAction());
		Boolean returnValue = false;
        int x=(int)event.getRawX();
        int y=(int)event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Shared flag that stays raised while a finger is down on this view.
			CommonStateParams.isTouchConsumed = true;
			if(start)
			{
				currentScrollX = prevScrollX=x; 
				currentScrollY = prevScrollY=y;
				start=false;
			}
			// Drags opposite to the finger: a move from x 500 to 470 scrolls the content 30 px
			// further right.
			smoothScrollBy((int)(currentScrollX-x), 0);
			currentScrollX=x; currentScrollY=y;
			// Without snapping, prevScrollX follows every move, so the lift-time displacement
			// covers only the last segment.
			if(!shouldComputeItemScroll)
			{
				LogHelper.handleLog(Log.DEBUG,TAG, "CustomHrScrollView(),smoothScrollBy:"+(prevScrollX-currentScrollX));
				prevScrollX=x; 
			}
			returnValue = true;
			break;


		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			CommonStateParams.isTouchConsumed = false;
			start=true;
			currentScrollX = x;
			currentScrollY = y;
			if(LogHelper.isDebugLoggingEnabled)
				LogHelper.handleLog(Log.DEBUG, TAG, "Verifying click event..,displacementX:"+Math.abs(currentScrollX-prevScrollX)+"displacementY:"+Math.abs(currentScrollY-prevScrollY));
			// A lifted gesture that barely moved is reported as a click; a cancelled one is not.
			if(event.getAction()==MotionEvent.ACTION_UP && Math.abs(currentScrollX-prevScrollX)<CLICK_THRESHOLD && Math.abs(currentScrollY-prevScrollY)<CLICK_THRESHOLD){
				LogHelper.handleLog(Log.DEBUG,TAG, "Detected click instead of scroll..Notifying the same..");
				if(mVrScrollListener!=null)
					mVrScrollListener.onNoHorizontalSwipeButClick(x, y);
				// Returns false and skips paging, so the click does not change activeItem.
				return returnValue;
			}
			// Example: a gesture starting at x 600 and lifting at 350 with a minFactor of 200
			// gives 250 > 200, so it moves to the next item unless already at maxItem-1.
			if((prevScrollX-currentScrollX)>minFactor)
			{
				if(activeItem<(maxItem-1))
				{
					activeItem=activeItem+1;
					activeItemChanged();
				}
			}
			else if((currentScrollX-prevScrollX)>minFactor)
			{
				if(activeItem>0)
				{
					activeItem=activeItem-1;
					activeItemChanged();
				}
			}
			LogHelper.handleLog(Log.DEBUG,TAG, "CustomHrScrollView(),activeItem"+activeItem);
			// For example, activeItem 2 with an itemWidth of 800 targets offset 1600.
			scrollTo = activeItem*itemWidth;
			if(shouldComputeItemScroll)
				smoothScrollTo(scrollTo, 0);
		}
		return returnValue;
	}



	private ImageChangeListener imageChangeListener;
	public void addImageChangeListener(ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;		
	}

	/**
	 * Takes a 1-based page number, so page 1 scrolls to offset 0; the listeners are not notified.
	 */
	public void setActiveItem(int pageNo) {
		activeItem = pageNo-1;
		scrollTo = activeItem*itemWidth;
		smoothScrollTo(scrollTo, 0);
	}

	private void activeItemChanged() {
		if(imageChangeListener != null) {
			// The image listener gets a 1-based index, and the active-item listener gets the
			// 0-based one.
			imageChangeListener.imageChanged(activeItem + 1, this);
		}
		if(mScrollViewActiveItemChangedListner!=null)
			mScrollViewActiveItemChangedListner.onActiveItemChanged(activeItem);
	}
	
	public void scrollToImage(int imageIndx)
	{
		activeItem = imageIndx-1;
		scrollTo = activeItem*itemWidth;
		smoothScrollTo(scrollTo, 0);
	}
	
	/**
	 * Upper bound for forward swipes: a swipe moves ahead only while activeItem < maxItem-1.
	 */
	public void setMaxItem(int maxItem)
	{
		this.maxItem = maxItem;
	}

	public void setActiveItemChangeListener(IScrollViewActiveItemChangedListener listner)
	{
		mScrollViewActiveItemChangedListner = listner;
	}

}
