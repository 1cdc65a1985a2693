/*
 * Builds the reader's menu as a view added straight into the activity's content frame, and removes
 * it again. show() first dismisses any menu already there, so repeated calls replace the menu
 * rather than stacking menus. The shared tag is what lets dismiss() find the menu without anyone
 * holding a reference to it.
 */
package com.brabedex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magmakeredition.cocinaaldia.R;

/**
 * The reader's menu, which slides in at the right edge of the screen: the page number and a button
 * back to the library.
 */
public class VerticalSlideInMenuView extends LinearLayout {

	/**
	 * dismiss() finds the menu by this tag, so no other view in the content frame may use it.
	 */
	private static final String MENU_TAG = "vertical_slide_in_menu";

	public interface IVerticalSlideInToastCallback {

		public void onBackToLibrary();
	}

	/**
	 * Private, so menus are only built through show(), which also attaches and animates them.
	 */
	private VerticalSlideInMenuView(Context context, int pageNo, final IVerticalSlideInToastCallback callback) {
		super(context);
		setTag(MENU_TAG);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.argb(220, 30, 30, 30));
		setPadding(24, 24, 24, 24);
		final TextView pageNumber = new TextView(context);
		pageNumber.setTextColor(Color.WHITE);
		pageNumber.setText(context.getString(R.string.page_number, pageNo));
		addView(pageNumber);
		final Button library = new Button(context);
		library.setText(R.string.back_to_library);
		library.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is used without a null check, so show() needs a non-null callback
				// for the button to work.
				callback.onBackToLibrary();
			}
		});
		addView(library);
	}

	public static void show(Context context, int pageNo, IVerticalSlideInToastCallback callback) {
		dismiss(context);
		final VerticalSlideInMenuView menu = new VerticalSlideInMenuView(context, pageNo, callback);
		getContent(context).addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// From-X 1 relative to self starts the menu one full menu width to the right, off-screen,
		// and slides it to its place in 250 ms; Y stays fixed.
		final TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		slideIn.setDuration(250);
		menu.startAnimation(slideIn);
	}

	public static void dismiss(Context context) {
		// Safe to call with no menu shown: a missing tag just leaves the frame unchanged.
		final FrameLayout content = getContent(context);
		final View menu = content.findViewWithTag(MENU_TAG);
		if (menu != null) {
			content.removeView(menu);
		}
	}

	private static FrameLayout getContent(Context context) {
		// Requires the context to be an Activity whose content view is a FrameLayout; either cast
		// throws otherwise.
		return (FrameLayout) ((Activity) context).findViewById(android.R.id.content);
	}
}
