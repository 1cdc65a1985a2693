package com.brabedex.config;

import android.widget.ImageView;

import com.brabedex.model.Embed;
import com.brabedex.model.Mag;
import com.brabedex.model.SlideShowInfo;

import java.util.HashMap;

/**
 * State shared across the app's screens and managers.
 */
public class CommonStateParams {

	/** The device id, sent to the server as udid. */
	public static String macAddr;

	/** The available-issue list, filled by FetchAndProcessAvailableIssues. */
	public static Mag mag;

	/** True while a scroll view of the reader is being touched. */
	public static boolean isTouchConsumed;

	/** The type 3 slideshow of the reader's page, whose images the reader loads. */
	public static SlideShowInfo slideShowInfo;

	public static Embed embedInfo;

	/** The ImageViews of the type 3 slideshow, by 1-based image number. */
	public static HashMap<Integer, ImageView> mapImageViews = new HashMap<Integer, ImageView>();
}
