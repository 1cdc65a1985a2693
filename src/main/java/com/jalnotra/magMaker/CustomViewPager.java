/*
 * A ViewPager that keeps the page mode it was built with and can be told to swallow all touch
 * input. While disableScroll(true) is in effect, both touch handlers return true without reaching
 * ViewPager, so it neither pages nor passes events to its children.
 */
package com.jalnotra.magMaker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;

import com.brabedex.log.LogHelper;
import com.brabedex.views.PageView;

public class CustomViewPager extends ViewPager
{
	private static final String TAG = CustomViewPager.class.getSimpleName();

	private PageView.PAGE_MODE mPageMode;
	private boolean disableSelf = false;

	public CustomViewPager(Context context, PageView.PAGE_MODE m)
	{
		super(context);
		mPageMode = m;
		LogHelper.handleLog(Log.DEBUG, TAG, "CustomViewPager(" + m + ")");
	}

	public PageView.PAGE_MODE getPageMode()
	{
		return mPageMode;
	}

	public void disableScroll(boolean flag)
	{
		disableSelf = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (disableSelf)
		{
			LogHelper.handleLog(Log.DEBUG, TAG, "onInterceptTouchEvent(),Touch disabled");
			// Returning true intercepts the gesture, so the rest of it comes to onTouchEvent,
			// which swallows it too.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (disableSelf)
		{
			LogHelper.handleLog(Log.DEBUG, TAG, "onTouchEvent(),Touch disabled");
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
