/*
 * Builds the interactive layer that sits over a reader page. It adds transparent hotspot buttons,
 * type 2 and type 3 slideshows, scrollable embedded images and list-widget web views, all as
 * children of one RelativeLayout holder. loadInteractivityUI is the entry point. It reads the
 * current page's data from InteractivityManager and runs each loader in a fixed order, converting
 * every stored rectangle to pixels through InteractivityLoc. Taps become requests on an
 * IInteractivityCallbacks listener. Static fields keep the latest embed bitmaps and type 2
 * slideshow makers across page loads so that clearInteractivityBitmaps can recycle them. Type 2
 * slideshow items decode only the active image and its neighbours in the background and put
 * placeholders in the rest.
 */
package com.brabedex.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabedex.common.CommonUtil;
import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.ScreenDimensionChecker;
import com.brabedex.log.LogHelper;
import com.brabedex.model.Embed;
import com.brabedex.model.EmbedMedia;
import com.brabedex.model.HotSpot;
import com.brabedex.model.HotSpotInfo;
import com.brabedex.model.ListItem;
import com.brabedex.model.ListWidget;
import com.brabedex.model.PhotoAction;
import com.brabedex.model.SlideImage;
import com.brabedex.model.SlideShowInfo;
import com.brabedex.model.Slideshow;
import com.brabedex.utility.InteractivityLoc;
import com.brabedex.views.CustomWebView;
import com.brabedex.views.PageView;
import com.brabedex.views.VerticalSlideInMenuView;
import com.jalnotra.magMaker.CustomHrScrollView;
import com.jalnotra.magMaker.CustomVrScrollView;
import com.jalnotra.magMaker.CustomVrScrollViewEmbedImage;
import com.jalnotra.magMaker.IScrollToImage;
import com.jalnotra.magMaker.IScrollViewActiveItemChangedListener;
import com.jalnotra.magMaker.IssueActivity;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

 /**
  * Manager for showing and controlling Interactivity UI on the Issue reader page.
  *
  */
@SuppressLint({ "UseSparseArrays", "SetJavaScriptEnabled", "HandlerLeak" })
public class InteractivityUIManager {

	/** Tag used for logging in this class */
	private static final String TAG = InteractivityUIManager.class
			.getSimpleName();

	/** Common color for all types of Interactivity layers */
	private final static int INTERACTIVITY_BUTTON_COLOR = Color.TRANSPARENT;

	// These are static, so they are shared by every page load. Each load of an embed overwrites
	// them. They are kept only so clearInteractivityBitmaps can recycle them when the page in view
	// changes or the reader is destroyed.
	private static Bitmap verticalEmbedImageBitmap, horizontalEmbedImageBitmap;

	// Set only by getEmbedImagesOfTypeVertical on screens other than 1024x600; it holds the
	// unscaled pieces of the latest vertical embed. Within this class only
	// clearInteractivityBitmaps recycles them, and it does not reset the reference, so it relies
	// on each piece's isRecycled check.
	private static Vector<Bitmap> verticalEmbedImageBitmapPieceList = null;

	// Horizontal counterpart of the piece list above, filled by getEmbedImagesOfTypeHorizontal on
	// screens other than 1024x600 and recycled piece by piece in clearInteractivityBitmaps.
	private static Vector<Bitmap> horizontalEmbedImageBitmapPieceList;

	// Every tap handled in this class leaves through this interface. Each caller here checks the
	// listener for null first, so a null listener turns taps into no-ops; hotspot taps still log
	// their analytics events.
	public interface IInteractivityCallbacks {

		/**
		 * pageId is passed as the raw page id string of the hotspot or interactivity, not parsed
		 * to a number.
		 */
		public void requestToOpenFeeds(String pageId, String feedcontentId);

		public void requestToOpenInAppBrowser(String linkToOpen);

		/**
		 * Receives a page number already mapped from a page id by IssueManager.getPageNoForPageID,
		 * not the id itself.
		 */
		public void requestToProcessJumpPage(int jumpPageNumber);

		/**
		 * In this class index is always 1-based: the type 3 loader asks for image 1 and thumbnail
		 * k asks for k + 1.
		 */
		public void requestToGoToImage(int index, IScrollToImage mScrollListener);

		/**
		 * pgNo is the owning page id run through CommonUtil.getIntSafely, and shortName is the
		 * slideshow id text taken from the hotspot URL or action string.
		 */
		public void requestToOpenSlideShow(int pgNo, String shortName);

	}

	/**
	 * Loads Interactivity UI (hotspots, slideshows, embedded media, list widgets) on reader page.
	 *
	 * @param context context through which the interactivities are initialized.
	 * @param pageNo
	 *            page number for which UI needs to be loaded
	 * @param isZoomed
	 *            Indicates whether zoomed mode is currently being shown to user
	 * @param orientation
	 * @param rlInteractivityHolder
	 *            Parent layout onto which all UI will be loaded
	 */
	public static void loadInteractivityUI(Context context, int pageNo,
			boolean isZoomed, boolean isVisibletoBackground,
			PageView.PAGE_MODE pageMode, int orientation,
			RelativeLayout rlInteractivityHolder, IInteractivityCallbacks listener) {
		// pageNo is used only in this log line; which page is built depends on what
		// InteractivityManager reports as the current page.
		LogHelper.handleLog(Log.DEBUG, TAG, "loadInteractivityUI(),pageNo:"
				+ pageNo);

		// With no holder, nothing is built and the call just logs. In DOUBLE page mode the other
		// branch is skipped too, so no interactivity appears on double pages.
		if (rlInteractivityHolder == null) {
			LogHelper.handleLog(Log.ERROR, TAG,
					"loadInteractivityUI(),Interactivity holder itself is null!"
							+ "Returning since can't proceed with holder being null!");
		} else if (!PageView.PAGE_MODE.DOUBLE.equals(pageMode)) {
			/* Issues of type "2" always use the portrait interactivity layout. */
			if ( "2".equalsIgnoreCase( IssueManager.getCurrentIssueType())) {
				// orientation is a parameter copy, so this override reaches every loader below
				// without changing the caller's value.
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
			// Order matters: a RelativeLayout draws children in the order they are added, so
			// hotspots end up lowest, then the slideshows and embeds, with the list-widget web
			// views on top.
			loadHotSpotUI(context, isZoomed, orientation,
					rlInteractivityHolder, listener);
			loadSlideShowType2UI(context, isZoomed,
					orientation, rlInteractivityHolder, listener);
			loadSlideShowType3UI(context, isZoomed,
					orientation, rlInteractivityHolder, listener);
			loadEmbedMediaUI(context, isZoomed, orientation,
					rlInteractivityHolder, listener);
			loadListViewsUI(context, isZoomed, orientation,
					rlInteractivityHolder);
		}
	}

	// Adds one transparent Button per hotspot of the current page, positioned inside the holder by
	// margins.
	private static void loadHotSpotUI(Context context, boolean isZoomed,
			int orientation, RelativeLayout rlInteractivityHolder,
			IInteractivityCallbacks listener) {
		LogHelper.handleLog(Log.DEBUG, TAG, "loadHotSpotUI()");

		// A null result means the page has no hotspots, and the holder is left untouched.
		HotSpot currentPageHotSpot = InteractivityManager.getCurrentPageHotSpots();
		LogHelper.handleLog(Log.DEBUG, TAG, "loadHotSpotUI(),currentPageHotSpot:"
				+ currentPageHotSpot);

		if ( currentPageHotSpot != null) {

			for (HotSpotInfo hotSpotInfo : currentPageHotSpot.hotspotinfo) {

				// The stored x1y1x2y2 rectangle is converted to pixels for the given orientation
				// and zoom state, so the same hotspot lands on different pixels in portrait,
				// landscape or zoomed mode.
				InteractivityLoc point = new InteractivityLoc(hotSpotInfo.x1y1x2y2, orientation, isZoomed);

				LogHelper.handleLog(Log.DEBUG, TAG, "Preparing hotspot button @ loc:" + point.toString());

				Button btn = new Button(context);
				// The button is invisible so the page image shows through; it exists only to catch
				// taps over that area.
				btn.setBackgroundColor( INTERACTIVITY_BUTTON_COLOR);
				btn.setOnClickListener( new HotSpotClickListener( hotSpotInfo, currentPageHotSpot.pageid, listener));

				// Margins from the holder's top-left corner place the button. For example X1 =
				// 120, Y1 = 40 and width 200 give a button spanning x 120 to 320 starting 40 px
				// down.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						point.getWidth(), point.getHeight());
				params.leftMargin = point.getX1();
				params.topMargin = point.getY1();
				btn.setLayoutParams(params);

				rlInteractivityHolder.addView(btn);
			}
		}

	}

	// Handles a hotspot tap by dispatching on hotSpotInfo.type. Matching is case-sensitive, and a
	// type other than the four handled ones does nothing. Analytics events are logged only when
	// the hotspot is marked as an advert.
	public static class HotSpotClickListener implements View.OnClickListener {

		private HotSpotInfo hotSpotInfo;
		private String mHotSpotPageId;
		private IInteractivityCallbacks mListener;

		public HotSpotClickListener(HotSpotInfo hotSpotInfo, String hotSpotPageId, IInteractivityCallbacks listener) {
		    this.hotSpotInfo = hotSpotInfo;
	        mHotSpotPageId = hotSpotPageId;
	        mListener = listener;
	    }

        @Override
        public void onClick(View v) {

            LogHelper.handleLog( Log.DEBUG, TAG,
                    "HotSpotClickListener.onClick(),hotSpotInfo.type:"
                            + hotSpotInfo.type + ",listener:" + mListener);

            // The URL carries the target page id. It is parsed to an int by getIntSafely and
            // mapped to a page number before the listener is asked to jump.
            if (hotSpotInfo.type.equals( "jumppage")) {

                String jumpPageId = CommonUtil.getPageIdFromString( hotSpotInfo.url);
                if ( hotSpotInfo.isadvert) {
                    FlurryManager.logEvent( FlurryManager.FLURRY_LOG_TYPE.JUMP_PAGE, jumpPageId);
                }
                int jumpPageNo = IssueManager.getPageNoForPageID( CommonUtil.getIntSafely( jumpPageId));

                if ( mListener != null) {

                    mListener.requestToProcessJumpPage( jumpPageNo);

                }

            } else if (hotSpotInfo.type
                    .equals( "browser")) {

                if ( hotSpotInfo.isadvert) {
                    // Browser hotspots log a timed event keyed by the hotspot id rather than by
                    // the URL.
                    FlurryManager.logTimedEvent( FlurryManager.FLURRY_LOG_TYPE.WEB_LINKS, hotSpotInfo.id);
                }

                if ( mListener != null) {

                    mListener.requestToOpenInAppBrowser( hotSpotInfo.url);
                }

            } else if (hotSpotInfo.type
                    .equals( "slideshow")) {

                // The URL is split on colons; the first token is skipped and the second is taken
                // as the slideshow id. For example "a:b:c" yields "b". A URL with fewer than two
                // tokens makes nextToken throw NoSuchElementException.
                String url = hotSpotInfo.url;
                StringTokenizer st = new StringTokenizer(url,":");

                st.nextToken();

                String slideShowId = st.nextToken();

                if ( hotSpotInfo.isadvert) {
                    FlurryManager.logEvent( FlurryManager.FLURRY_LOG_TYPE.SLIDESHOW, slideShowId);
                }

                if ( mListener != null) {

                    // The slideshow is opened against the page that owns the hotspot set, whose id
                    // is parsed to an int here.
                    mListener.requestToOpenSlideShow( CommonUtil.getIntSafely( mHotSpotPageId), slideShowId);
                }

            } else if ( hotSpotInfo.type.equals( "feed")) {
                // For feeds, getHotspotId pulls the feed id straight out of the URL, without the
                // getPageIdFromString step that OnClickInteractivities applies first.
                String feedInfoId = CommonUtil.getHotspotId(hotSpotInfo.url);

                if ( hotSpotInfo.isadvert) {
                    // The feed type is looked up only for adverts. Two type strings are matched
                    // case-insensitively, and an empty or unmatched type logs nothing.
                    String type = IssueManager.getFeedTypeForFeedId( feedInfoId);
                    if ( !CommonUtil.isEmptyString( type)) {
                        if ("Twitter".equalsIgnoreCase( type)) {
                            FlurryManager.logEvent( FlurryManager.FLURRY_LOG_TYPE.TWITTER, feedInfoId);
                        } else if ("Facebook".equalsIgnoreCase( type)) {
                            FlurryManager.logEvent( FlurryManager.FLURRY_LOG_TYPE.FACEBOOK, feedInfoId);
                        }
                    }
                }

                if ( mListener != null) {

                    mListener.requestToOpenFeeds( mHotSpotPageId, feedInfoId);
                }
            }
        }
	}

	// Handles taps on photo-action buttons in type 3 slideshows, type 2 slideshow items and
	// embeds. actionValue holds both an action name and its argument. getActionFromString picks
	// the name, and getPageIdFromString picks the argument for every action, whether that is a
	// page id, a link, a feed URL or a slideshow id.
	private static class OnClickInteractivities implements View.OnClickListener {
		String actionValue;
		String actionToBePerformed;
		String pageId;
		IInteractivityCallbacks mListener;

		public OnClickInteractivities(String action, String pId, IInteractivityCallbacks listener) {
			actionValue = action;
			pageId = pId;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {

			// The action is parsed again on every click; the field only keeps the result of the
			// last click.
			actionToBePerformed = CommonUtil.getActionFromString(actionValue);
			LogHelper.handleLog(Log.DEBUG, TAG,
					"OnClickInteractivities.onClick(),actionToBePerformed:"
							+ actionToBePerformed);

			if (actionToBePerformed.equals("jumppage")) {

			    String jumpPageId = CommonUtil
						.getPageIdFromString(actionValue);
				int jumpPageNo = IssueManager
						.getPageNoForPageID(CommonUtil.getIntSafely(jumpPageId));

				if ( mListener != null) {

		            mListener.requestToProcessJumpPage(jumpPageNo);
				}

			} else if (actionToBePerformed.equals("browser")) {

			    // The link comes from the same argument extraction as the jump page id, so it is
			    // whatever follows the action name in actionValue.
			    String link = CommonUtil.getPageIdFromString(actionValue);

				LogHelper.handleLog(Log.DEBUG, TAG,
						"loadInteractivities:>>link" + link);

				if ( mListener != null) {

	                mListener.requestToOpenInAppBrowser( link);
				}

			} else if (actionToBePerformed.equals("feed")) {

			    // Feeds take two steps: first the argument is pulled from the action string, then
			    // the feed id is pulled from that argument.
			    String url = CommonUtil.getPageIdFromString(actionValue);

			    String feedInfoId = CommonUtil.getHotspotId(url);

				LogHelper.handleLog(Log.DEBUG, TAG,
						"loadInteractivities() pageId:" + pageId
								+ ",feedInfoId:" + feedInfoId);

				if ( mListener != null) {

	                mListener.requestToOpenFeeds( pageId, feedInfoId);
				}

			} else if (actionToBePerformed
					.equals("slideshow")) {

			    String ssId = CommonUtil.getPageIdFromString(actionValue);

				if ( mListener != null) {

	                // pageId is the id of the page that owns the slideshow or embed holding this
	                // action, not necessarily the target slideshow's page.
	                mListener.requestToOpenSlideShow( CommonUtil.getIntSafely(pageId), ssId);
				}
			}
		}
	}

	// Null until the first call to loadSlideShowType2UI; clearInteractivityBitmaps checks for that
	// before iterating.
	private static Vector<Type2SlideShowViewMaker> type2SlideShowList = null;

	/**
	 * Loads SlideShow of type 2 on reader page.
	 *
	 * @param context
	 *            Context through which the given page's view is to be loaded
	 * @param isZoomed
	 *            Indicates whether zoomed mode is currently being shown to user
	 * @param orientation
	 *            Current orientation of the reader
	 * @param rlInteractivityHolder
	 *            Parent layout onto which SlideShow of type 2 UI will be loaded
	 */
	private static void loadSlideShowType2UI(Context context,
			boolean isZoomed, int orientation,
			RelativeLayout rlInteractivityHolder, IInteractivityCallbacks listener) {
		LogHelper.handleLog(Log.DEBUG, TAG,
				"loadSlideShowType2UI(),rlInteractivityHolder:"
						+ rlInteractivityHolder);

		// Replaced on every page load, so clearInteractivityBitmaps reaches the type 2 slideshows of
		// the page in view.
		type2SlideShowList = new Vector<Type2SlideShowViewMaker>();

		// A page with no slideshows leaves the list empty, so clearInteractivityBitmaps then has
		// nothing of type 2 to recycle.
		Slideshow ss = InteractivityManager.getCurrentPageSlideshow();

		if (ss != null) {

			for (SlideShowInfo ssInfo : ss.slideshowinfo) {

				// The same slideshow list is walked again by loadSlideShowType3UI for type "3". A
				// type 2 entry whose swipe direction is neither "horizontal" nor "vertical" adds
				// nothing.
				if (ssInfo.type.equals("2")) {

					/*
					 * Holder(main layout) which would hold the slideshow for
					 * this page. This Holder would be added to parent
					 * Interactivity layer.
					 */
					LinearLayout mainLayoutForSlideShow = new LinearLayout(
							context);
					// Nesting is: full-size main layout, then a holder sized and placed at the
					// slideshow rectangle, then the scroll view, then the maker holding one item
					// per image.
					mainLayoutForSlideShow
							.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
					InteractivityLoc interactivityLocPoint = new InteractivityLoc(
							ssInfo.x1y1x2y2, orientation, isZoomed);
					mainLayoutForSlideShow.setOrientation(LinearLayout.VERTICAL);
					// The image count and the page length along the swipe axis are given to the
					// scroll view so it can page one image at a time.
					int totalImags = ssInfo.slideImage.size();
					LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
							interactivityLocPoint.getWidth(),
							interactivityLocPoint.getHeight());
					mparams.leftMargin = interactivityLocPoint.getX1();
					mparams.topMargin = interactivityLocPoint.getY1();
					LinearLayout slideShowHolder = new LinearLayout(context);
					slideShowHolder.setLayoutParams(mparams);

					/*
					 * Depending upon slideshow's swipe direction, create Horizontal or
					 * Vertical scroll views. These views would hold the extra-long view containing
					 * all slide-show's images.
					 */
					if (ssInfo.swipedirection
							.equals("horizontal")) {

						// mparams was already set on the holder, so after shifting the left margin
						// by 2 px it is set again for the change to apply. For example X1 = 100
						// becomes a margin of 102; vertical slideshows keep 100.
						mparams.leftMargin += 2;
						slideShowHolder
								.setLayoutParams(mparams);

						// CommonStateParams.slideShowInfo is a single shared slot that each type 2
						// and type 3 slideshow overwrites. The type 3 loader runs after this one,
						// so the slot ends up with the last type 3 slideshow if the page has one,
						// otherwise the last type 2.
						CommonStateParams.slideShowInfo = ssInfo;

						// initialize the CustomHrScrollView
						CustomHrScrollView mSlideShowCustomHrScrollView = new CustomHrScrollView(
				                context, totalImags, interactivityLocPoint.getWidth(), (IssueActivity) context, orientation);
						
						// Fading edges are turned off so the images at the edges of the slideshow
						// window are not dimmed.
						mSlideShowCustomHrScrollView.setVerticalFadingEdgeEnabled(false);
						mSlideShowCustomHrScrollView.setHorizontalFadingEdgeEnabled(false);
						mSlideShowCustomHrScrollView.setFadingEdgeLength(0);

						Type2SlideShowViewMaker type2HorizontalSlideShowViewMaker = new Type2SlideShowViewMaker(context, ss.pageid, isZoomed, orientation,
								/* is Vertical */ false, interactivityLocPoint, ssInfo.slideImage, listener);
						
						// The maker is the scroll view's only child and also its active-item
						// listener, so settling on a new page triggers loading of that image and
						// its neighbours.
						mSlideShowCustomHrScrollView.addView(type2HorizontalSlideShowViewMaker);
						mSlideShowCustomHrScrollView
								.setActiveItemChangeListener(type2HorizontalSlideShowViewMaker);

						slideShowHolder.addView(mSlideShowCustomHrScrollView);
						mainLayoutForSlideShow.addView(slideShowHolder);
						rlInteractivityHolder
								.addView(mainLayoutForSlideShow);

						// Registered so that clearInteractivityBitmaps can recycle this
						// slideshow's item bitmaps later.
						type2SlideShowList
						.add(type2HorizontalSlideShowViewMaker);

					} else if (ssInfo.swipedirection
							.equals("vertical")) {

						// Unlike the horizontal case, the vertical scroll view is also kept on the
						// model object through ssInfo.scollView, and it is sized by the
						// rectangle's height rather than its width.
						CommonStateParams.slideShowInfo = ssInfo;
											
						// initialize the CustomVrScrollView
						ssInfo.scollView = new CustomVrScrollView(
				                context, totalImags, interactivityLocPoint.getHeight(), (IssueActivity) context);
						
						ssInfo.scollView.setVerticalFadingEdgeEnabled(false);
						ssInfo.scollView.setHorizontalFadingEdgeEnabled(false);
						ssInfo.scollView.setFadingEdgeLength(0);

						Type2SlideShowViewMaker type2VerticalSlideShowViewMaker = new Type2SlideShowViewMaker(context, ss.pageid, isZoomed, orientation,
								/* is Vertical */ true, interactivityLocPoint,
								ssInfo.slideImage, listener);
						
						// Wired the same way as the horizontal slideshow: the maker is the only
						// child and listens for active-item changes.
						ssInfo.scollView.addView(type2VerticalSlideShowViewMaker);
						ssInfo.scollView
								.setActiveItemChangeListener(type2VerticalSlideShowViewMaker);

						slideShowHolder.addView(ssInfo.scollView);
						mainLayoutForSlideShow.addView(slideShowHolder);
						LogHelper.handleLog(Log.DEBUG, TAG,
								"rlInteractivityHolder:"
										+ rlInteractivityHolder);
						rlInteractivityHolder
								.addView(mainLayoutForSlideShow);

						type2SlideShowList
						.add(type2VerticalSlideShowViewMaker);

					}
				}
			}
		}
	}

	// Builds each type 3 slideshow as a vertical stack of three rows: a horizontally paged strip
	// of full-size image cells, a 5 px caption row, and a 95 px strip of tappable thumbnails. Once
	// the views are added, the listener is asked to show image 1 through the strip's scroll view.
	private static void loadSlideShowType3UI(Context context,
			boolean isZoomed, int orientation,
			RelativeLayout rlInteractivityHolder, IInteractivityCallbacks listener) {

		Slideshow ss = InteractivityManager.getCurrentPageSlideshow();

		if ( ss != null) {

			for (SlideShowInfo ssInfo : ss.slideshowinfo) {

				/*
				 * Holder(main layout) which would hold the slideshow for this
				 * page. This Holder would be added to parent Interactivity
				 * layer.
				 */

				if (ssInfo.type
						.equals("3")) {

					// The type 3 slideshow whose images the reader loads.
					CommonStateParams.slideShowInfo = ssInfo;

					// The type 3 layout fills the holder; the visible parts are positioned by the
					// margins of their own layout params.
					LinearLayout mainLayoutForSlideShowType34 = new LinearLayout(
							context);

					mainLayoutForSlideShowType34
							.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));

					InteractivityLoc point = new InteractivityLoc(
							ssInfo.x1y1x2y2, orientation, isZoomed);

					mainLayoutForSlideShowType34
							.setOrientation(LinearLayout.VERTICAL);
					int totalImags = ssInfo.slideImage.size();
					LogHelper
							.handleLog(1, "ss3:size:", totalImags + "");

					/*
					 * Holder for each slideshow of type 3 to be added to
					 * parent main layout
					 */
					LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
							point.getWidth(), point.getHeight());
					mparams.leftMargin = point.getX1();
					mparams.topMargin = point.getY1();
					LinearLayout scrollHolder = new LinearLayout(context);
					scrollHolder.setLayoutParams(mparams);

					// The scroll view knows the image count and cell width, and it reports image
					// changes to the IssueActivity, which again requires the context to be that
					// activity.
					CustomHrScrollView mSlideShowCustomHrScrollView = new CustomHrScrollView(
			                context, totalImags, point.getWidth(), (IssueActivity) context, orientation);

					mSlideShowCustomHrScrollView
							.setVerticalFadingEdgeEnabled(false);
					mSlideShowCustomHrScrollView
							.setHorizontalFadingEdgeEnabled(false);
					mSlideShowCustomHrScrollView.setFadingEdgeLength(0);
					mSlideShowCustomHrScrollView
							.addImageChangeListener((IssueActivity) context);

					/* Holder layout for slide show images */
					LinearLayout imageRow = new LinearLayout(context);
					// The row is as wide as all its cells together, for example 4 images in a 300
					// px rectangle make a 1200 px row that the scroll view pages through.
					imageRow.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					imageRow.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);
					imageRow.setOrientation(LinearLayout.HORIZONTAL);

					/* Display layout with all the slideshow images */
					for (int j = 1; j <= totalImags; j++) {

						// Each image gets a RelativeLayout cell of the rectangle's size, so action
						// buttons can be layered over the ImageView.
						RelativeLayout ivHolder = new RelativeLayout(context);
						RelativeLayout.LayoutParams paramParent = new RelativeLayout.LayoutParams(
								point.getWidth(), point.getHeight());
						ivHolder.setLayoutParams(paramParent);

						// No bitmap is set on this ImageView here; it is only registered in
						// CommonStateParams.mapImageViews under its 1-based position.
						ImageView iv = new ImageView(context);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								point.getWidth(), point.getHeight());
						iv.setLayoutParams(params1);
						ivHolder.addView(iv);

						// Photo actions belong to the image at index j - 1, because the loop
						// counter starts at 1.
						if (ssInfo.slideImage.get(j-1).photoaction.size() != 0) {

							Iterator<PhotoAction> intr = ssInfo.slideImage
								    .get(j-1).photoaction.iterator();

							while (intr.hasNext()) {

								PhotoAction ph = intr.next();
								InteractivityLoc actionPoint = new InteractivityLoc(ph.xywh,
										orientation, isZoomed);

								Button btn = new Button(context);
								btn.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);

								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										actionPoint.getWidth(), actionPoint.getHeight());
								// iv.getLeft() and iv.getTop() are still 0 because no layout pass
								// has run yet, so each button sits at the action rectangle
								// measured from the cell's top-left corner.
								params.leftMargin = iv.getLeft()
										+ actionPoint.getX1();
								params.topMargin = iv.getTop() + actionPoint.getY1();
								btn.setLayoutParams(params);

								btn.setOnClickListener(new OnClickInteractivities(
										ph.action, ss.pageid, listener));
								ivHolder.addView(btn);
							}
						}

						// Keys in mapImageViews start at 1 in every type 3 slideshow, so a second
						// type 3 slideshow on the same page replaces the entries with the same
						// numbers.
						imageRow.addView(ivHolder);

						// add each image into hashmap
						CommonStateParams.mapImageViews.put(j, iv);
					}
					// The scroll view gets the whole image row as its single child, and its holder
					// carries the rectangle's margins.
					mSlideShowCustomHrScrollView.addView(imageRow);
					scrollHolder.addView(mSlideShowCustomHrScrollView);
					mainLayoutForSlideShowType34
							.addView(scrollHolder);

					/* Add caption view to slideshow */
					LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(
							point.getWidth(), 5);

					// The caption row is only 5 px tall, shares the slideshow's left margin, and
					// holds an empty TextView.
					cparams.leftMargin = point.getX1();
					LinearLayout captionLay = new LinearLayout(context);
					captionLay.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);
					captionLay.setLayoutParams(cparams);
					TextView tv = new TextView(context);
					captionLay.addView(tv);
					mainLayoutForSlideShowType34
							.addView(captionLay);

					/* Add thumbnail images to slideshow */
					final LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(
			                point.getWidth(), 95);

					// The thumbnail strip is 95 px tall with a 10 px right margin. Each 100 x 100
					// thumbnail gets a 10 px gap to its right, so n thumbnails need 110 n px of
					// scroll width.
					hparams.leftMargin = point.getX1();
					hparams.rightMargin = 10;

					final HorizontalScrollView thumbHorScrollView = new HorizontalScrollView(
							context);
					thumbHorScrollView.setLayoutParams(hparams);
					thumbHorScrollView.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);
					LinearLayout thumbnailLay = new LinearLayout(context);

					// Sized to all images, though entries after a missing thumbnail are never
					// filled because the loop below stops there.
					ImageView[] imV = new ImageView[totalImags];

					for (int k = 0; k < totalImags; k++) {

						imV[k] = new ImageView(context);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								100, 100);
						layoutParams.setMargins( 0, 0, 10, 0);

						// The image number passed on click is 1-based, like the first call's.
						imV[k].setOnClickListener(new onClickSlideShowType3ThumbImg( k + 1,
								mSlideShowCustomHrScrollView, listener));

						/* load thumbnail images of type 3 */
						String fileName = CommonUtil
								.getFileNameFromURL(ssInfo.slideImage
										.get(k).thumbimg);

                        // Thumbnails are read from the local file directory using only the
                        // file-name part of each thumbimg URL.
                        Bitmap image = FileSystemUtility
                                .getImage(CommonUtil.formatMessage(
                                        "{0}/{1}",
                                        FileSystemUtility.getFilePath(),
                                        fileName));

						// The first thumbnail that fails to load ends the loop, so later ones are
						// not shown. For example, with 5 images and the third file unreadable,
						// only 2 thumbnails appear.
						if ( image == null) {
                            break;
                        }
	                    imV[k].setImageBitmap( image);
					    thumbnailLay.addView(imV[k], layoutParams);
					}

					thumbHorScrollView.addView(thumbnailLay);
					mainLayoutForSlideShowType34
							.addView(thumbHorScrollView);

					rlInteractivityHolder
							.addView(mainLayoutForSlideShowType34);

					// Called once per type 3 slideshow, so on a page with several the request for
					// the last one is made last.
					if ( listener != null) {
	                    listener.requestToGoToImage( 1, mSlideShowCustomHrScrollView);
					}

				}
			}
		}
	}

	// Holds a 1-based image number and the strip's scroll view, and forwards both to the listener
	// when a thumbnail is tapped.
	private static class onClickSlideShowType3ThumbImg implements View.OnClickListener {
		int mIndex;
		private IScrollToImage mScrollListener;
		private IInteractivityCallbacks mListener;

		public onClickSlideShowType3ThumbImg(int index,
				IScrollToImage scrollListener, IInteractivityCallbacks listener) {

			mIndex = index;
			mScrollListener = scrollListener;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			LogHelper.handleLog(Log.DEBUG, TAG, "Slideshow index:" + mIndex);

			if ( mListener != null) {

                mListener.requestToGoToImage( mIndex, mScrollListener);
			}
		}
	}

	/**
	 * Loads EmbedMedia UI (Image layers) on reader page.
	 *
	 * @param context
	 *            Context through which the given page's view is to be loaded
	 * @param isZoomed
	 *            Indicates whether zoomed mode is currently being shown to user
	 * @param orientation
	 *            Current orientation of the reader
	 * @param rlInteractivityHolder
	 *            Parent layout onto which EmbedMedia UI will be loaded
	 */
	private static void loadEmbedMediaUI(Context context,
			boolean isZoomed, int orientation,
			RelativeLayout rlInteractivityHolder, IInteractivityCallbacks listener) {

		// Only embeds whose scrollable flag is exactly "true", whose type is "Image" and whose
		// direction is "vertical" or "horizontal" are built; all others are skipped. Every
		// comparison is case-sensitive.
		EmbedMedia embedMedia = InteractivityManager
				.getCurrentPageEmbedMedia();

		if ( embedMedia != null) {

			for (Embed embed : embedMedia.embed) {

				if (embed.scrollable
						.equals("true")) {

						/*
						 * Layout to hold the embed media vertically to be
						 * added to main relative layout.
						 */
					if (embed.swipedirection
                            .equals("vertical")
                            && embed.type
                                    .equals("Image")) {

						// CommonStateParams.embedInfo is one shared slot, so after the loop it
						// holds the last image embed that was built.
						CommonStateParams.embedInfo = embed;

						LinearLayout embedMediaLayout = new LinearLayout(context);
						embedMediaLayout
								.setOrientation(LinearLayout.VERTICAL);
						embedMediaLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						InteractivityLoc point = new InteractivityLoc(
								embed.x1y1x2y2, orientation, isZoomed);
						// The helper returns a vertical scroll view that already contains the
						// image and its action buttons. The full-size wrapper only stacks it into
						// the holder.
						CustomVrScrollViewEmbedImage mEmbedCustomVrScrollView = getEmbedImagesOfTypeVertical(
								context, isZoomed, point, embed,
								rlInteractivityHolder, orientation, embedMedia,
								listener);
						embedMediaLayout.addView(mEmbedCustomVrScrollView);
						rlInteractivityHolder
								.addView(embedMediaLayout);

					} else if (embed.swipedirection
							.equals("horizontal")
							&& embed.type
									.equals("Image")) {

						CommonStateParams.embedInfo = embed;

						LinearLayout embedMediaLayout = new LinearLayout(context);
						embedMediaLayout
								.setOrientation(LinearLayout.VERTICAL);
						embedMediaLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						InteractivityLoc point = new InteractivityLoc(
								embed.x1y1x2y2, orientation, isZoomed);
						// The horizontal helper returns a holder that is already sized and placed
						// at the embed rectangle.
						LinearLayout horizontalEmbedHolder = getEmbedImagesOfTypeHorizontal(
								context, isZoomed, point, embed,
								rlInteractivityHolder, orientation, embedMedia,
								listener);
						embedMediaLayout.addView(horizontalEmbedHolder);
						rlInteractivityHolder
								.addView(embedMediaLayout);
					}
				}
			}
		}
	}

	// Puts one CustomWebView per list widget of the current page into its own full-size
	// RelativeLayout. That layout is then added to the holder last of all layers.
	private static void loadListViewsUI(Context context,
			boolean isZoomed, int orientation,
			RelativeLayout rlInteractivityHolder) {

		ListItem listItemOfThisPage = InteractivityManager
				.getCurrentPageListWidgetItem();

		// When the page has no list-widget item or its widget list is null, no layer is added at
		// all.
		if ( listItemOfThisPage == null
				|| listItemOfThisPage.listWidgets == null) {
			// No activities to be loaded!
			return;
		}

		/*
		 * This layout would hold the web views for the current page and
		 * then be added to main relative layout.
		 */
		RelativeLayout rLListWidgetInteractivityHolder = new RelativeLayout(
				context);
		rLListWidgetInteractivityHolder
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

		for (ListWidget listWidget : listItemOfThisPage.listWidgets) {

            // The check is done first so the message string is not built when debug logging is
            // off.
            if (LogHelper.isDebugLoggingEnabled) {
				LogHelper.handleLog(Log.DEBUG, TAG,
						"FOR_LOOP;Preparing ListWidget with id:"
								+ listWidget.id + ")");
			}

			InteractivityLoc location = new InteractivityLoc( listWidget.xywh,
					orientation, isZoomed);

			CustomWebView webViewForListWidget = new CustomWebView( context);
			// The IssueActivity cast makes it the in-app browser callback for links tapped in the
			// widget, and it throws ClassCastException for any other context.
			webViewForListWidget
					.setInAppBrowserCallBackListener((IssueActivity) context);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					location.getWidth(), location.getHeight());
			layoutParam.leftMargin = location.getX1();
			layoutParam.topMargin = location.getY1();
			webViewForListWidget.setLayoutParams(layoutParam);

            // WebView.setInitialScale takes a percentage, and the value here depends only on
            // orientation.
            int scalingFactor = ConfigurationParams.getWebViewScalingFactor( orientation);
			webViewForListWidget.setInitialScale(scalingFactor);
			webViewForListWidget.loadUrl("file://"
					+ FileSystemUtility.getFilePath()
					+ File.separator + listWidget.filename);

			rLListWidgetInteractivityHolder
					.addView( webViewForListWidget);
		}

		rlInteractivityHolder
				.addView(rLListWidgetInteractivityHolder);
	}

	// Builds a vertically scrolling embed. The scroll view holds a LinearLayout, which holds a
	// RelativeLayout in which the image pieces are drawn first and the action buttons after them,
	// so the buttons sit on top and scroll with the image. The scroll view is returned for the
	// caller to add.
	private static CustomVrScrollViewEmbedImage getEmbedImagesOfTypeVertical(
			Context context, boolean isZoomed,
			InteractivityLoc point, Embed embed,
			RelativeLayout rlInteractivityHolder, int orientation,
			EmbedMedia embedMedia, IInteractivityCallbacks listener) {

		CustomVrScrollViewEmbedImage mEmbedCustomVrScrollView = new CustomVrScrollViewEmbedImage( context, (IssueActivity) context);

		/* Scroll View */
		LinearLayout.LayoutParams lpForScrollView = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, point.getHeight());

		// The scroll view wraps its width but has a fixed height equal to the rectangle's, so
		// content taller than that scrolls.
		lpForScrollView.leftMargin = point.getX1();
		lpForScrollView.topMargin = point.getY1();

		mEmbedCustomVrScrollView.setLayoutParams(lpForScrollView);

		/* Photo Action parent */
		LinearLayout photoactionParent;
		LinearLayout imagePiecesHolder;

		mEmbedCustomVrScrollView
				.setVerticalFadingEdgeEnabled(false);
		mEmbedCustomVrScrollView
				.setHorizontalFadingEdgeEnabled(false);
		mEmbedCustomVrScrollView.setFadingEdgeLength(0);

        // photoactionParent is the LinearLayout to be added
        // into the vertical scroll view
		photoactionParent = new LinearLayout(context);

		photoactionParent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		photoactionParent.setBackgroundColor(Color.TRANSPARENT);

		photoactionParent.setOrientation(LinearLayout.VERTICAL);
        
		final RelativeLayout rlContentHolder = new RelativeLayout( context);
        rlContentHolder.setLayoutParams(new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		imagePiecesHolder = new LinearLayout( context);
		LinearLayout.LayoutParams imagePiecesHolderLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		imagePiecesHolder.setOrientation(LinearLayout.VERTICAL);
		imagePiecesHolder.setLayoutParams( imagePiecesHolderLayoutParams);

        String fileName = CommonUtil.getFileNameFromURL(embed.fileurl);
        // This first load fills the static field. In the non-1024x600 branch nothing else is
        // assigned to it, so this is the bitmap clearInteractivityBitmaps recycles later.
        verticalEmbedImageBitmap = FileSystemUtility
                .getImage(CommonUtil.formatMessage(
                        "{0}/{1}",
                        FileSystemUtility.getFilePath(), fileName));
        
        if (LogHelper.isDebugLoggingEnabled) {
    		LogHelper.handleLog(Log.DEBUG, TAG, "EmbedMedia: landscape, file Name:" + fileName);
        }

		// On a 1024x600 screen the image is loaded whole, as one bitmap. On other screens it is
		// split into pieces that are stacked top to bottom.
		if ( ScreenDimensionChecker.STANDARD_SCREEN_SIZE.DIMEN_1024x600.equals( ScreenDimensionChecker.getMatchingStandardScreenSize())) {

			ImageView embedIv = new ImageView(context);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			embedIv.setLayoutParams(params2);
			// Loading again reassigns the static field, so from here the field refers to this
			// second bitmap.
			verticalEmbedImageBitmap = FileSystemUtility.getImage(CommonUtil
					.formatMessage("{0}/{1}",
							FileSystemUtility.getFilePath(), fileName));
			// If the file cannot be loaded, an empty ImageView is still added, so the layout and
			// action buttons are built anyway.
			if (verticalEmbedImageBitmap != null) {
			    boolean forPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
				// Both sides use the same base-page factor, and the result is truncated by the int
				// cast. For example 800 x 1201 with factor 0.5 gives 400 x 600.
				float scaledWidth = verticalEmbedImageBitmap
			            .getWidth() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);
                	    
				float scaledHeight = verticalEmbedImageBitmap
			            .getHeight() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);

				Bitmap scaledBitmap = Bitmap
			            .createScaledBitmap( verticalEmbedImageBitmap,
			                    (int) scaledWidth, (int) scaledHeight, true);

				embedIv.setImageBitmap( scaledBitmap);
			}
			imagePiecesHolder.addView(embedIv);

		} else {
            // The unscaled pieces stay in the static list for later recycling, while only the
            // scaled copies are shown.
            verticalEmbedImageBitmapPieceList = FileSystemUtility
                    .getLargeImageBitmapAsLinearPieces(CommonUtil
                            .formatMessage(
                                    "{0}/{1}",
                                    FileSystemUtility.getFilePath(),
                                    fileName));

            // Each piece is scaled by the same factor, so the stacked pieces join up into the full
            // scaled image in the vertical holder.
            for (Bitmap imageBitmapPiece : verticalEmbedImageBitmapPieceList) {

                ImageView embedIv = new ImageView(context);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                embedIv.setLayoutParams(params2);
	            boolean forPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
                float scaledWidth = imageBitmapPiece
                        .getWidth() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);
                
                float scaledHeight = imageBitmapPiece
                        .getHeight() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);

                Bitmap scaledBitmap = Bitmap
                        .createScaledBitmap( imageBitmapPiece,
                                (int) scaledWidth, (int) scaledHeight, true);

                embedIv.setImageBitmap(scaledBitmap);

                imagePiecesHolder.addView(embedIv);
            }
		}

		rlContentHolder.addView(imagePiecesHolder);
		
		// The buttons are added after the image holder so they sit above it in the RelativeLayout.
		if (embed.photoaction.size() != 0) {

			Iterator<PhotoAction> intr = embed.photoaction
				    .iterator();

			while (intr.hasNext()) {

				PhotoAction ph = intr.next();
	
				InteractivityLoc photoActionPoint = new InteractivityLoc(
						ph.xywh, orientation, isZoomed);

				Button btn = new Button(context);
				btn.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoActionPoint.getWidth(),
					photoActionPoint.getHeight());
				
				// Before layout imagePiecesHolder.getLeft() and getTop() are 0, so each button is
				// placed at its action rectangle measured from the content's top-left corner.
				params.leftMargin = imagePiecesHolder.getLeft() + photoActionPoint.getX1();
				params.topMargin = imagePiecesHolder.getTop() + photoActionPoint.getY1();
				
				btn.setLayoutParams( params);

				btn.setOnClickListener( new OnClickInteractivities(
						ph.action, embedMedia.pageid, listener));

				rlContentHolder.addView( btn);
			}
		}

        // The content goes into photoactionParent, which becomes the scroll view's single child,
        // as a ScrollView requires.
        photoactionParent.addView(rlContentHolder);
		
		mEmbedCustomVrScrollView.addView(photoactionParent);

		return mEmbedCustomVrScrollView;
	}

	// Mirrors the vertical builder along the horizontal axis. The outer holder is fixed at the
	// rectangle's size and place, and its horizontally scrolling child has a wrapped width and the
	// rectangle's height.
	private static LinearLayout getEmbedImagesOfTypeHorizontal(
			Context context, boolean isZoomed,
			InteractivityLoc point, Embed embed,
			RelativeLayout rlInteractivityHolder, int orientation,
			EmbedMedia embedMedia, IInteractivityCallbacks listener) {

		/*
		 * Layout to hold the embed media of swipe directios horizontal to
		 * be added to main layout
		 */
		LinearLayout horizontalEmbedHolder = new LinearLayout(context);
		horizontalEmbedHolder.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				point.getWidth(), point.getHeight());
		params1.leftMargin = point.getX1();
		params1.topMargin = point.getY1();
		horizontalEmbedHolder.setLayoutParams(params1);

		
		// the holderlayout which would be added as the child to the
		// CustomHrScrollView
		// which just contains the ImageView and the PhotoAction button views
		final RelativeLayout scrollViewChildHolder = new RelativeLayout( context);

        // The fixed height with a wrapped width lets a wide image scroll sideways within the
        // rectangle.
        RelativeLayout.LayoutParams paramParent = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
                point.getHeight());
		scrollViewChildHolder.setLayoutParams(paramParent);

		// This constructor takes no image count or page width, unlike the slideshow scroll views.
		CustomHrScrollView mSlideShowCustomHrScrollView = new CustomHrScrollView(
				context, (IssueActivity) context);

		mSlideShowCustomHrScrollView
				.setVerticalFadingEdgeEnabled(false);
		mSlideShowCustomHrScrollView
				.setHorizontalFadingEdgeEnabled(false);
		mSlideShowCustomHrScrollView.setFadingEdgeLength(0);

		LinearLayout imagePiecesHolder = new LinearLayout(context);
		LinearLayout.LayoutParams imagePiecesHolderLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		imagePiecesHolder.setOrientation(LinearLayout.HORIZONTAL);
		imagePiecesHolder
				.setLayoutParams(imagePiecesHolderLayoutParams);

		/* file name of the embedded image */
		String fileName = CommonUtil.getFileNameFromURL(embed.fileurl);

		if ( ScreenDimensionChecker.STANDARD_SCREEN_SIZE.DIMEN_1024x600.equals( ScreenDimensionChecker.getMatchingStandardScreenSize())) {

			ImageView embedIv = new ImageView(context);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			embedIv.setLayoutParams(params2);
			// Unlike the vertical builder, the full image is loaded only here, and only on
			// 1024x600 screens.
			horizontalEmbedImageBitmap = FileSystemUtility
					.getImage(CommonUtil.formatMessage(
							"{0}/{1}",
							FileSystemUtility.getFilePath(), fileName));
			// If the load fails, the ImageView stays empty but is still added.
			if ( horizontalEmbedImageBitmap != null) {
			    boolean forPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
				float scaledWidth = horizontalEmbedImageBitmap
			            .getWidth() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);
                
				float scaledHeight = horizontalEmbedImageBitmap
			            .getHeight() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);

				Bitmap scaledBitmap = Bitmap
			            .createScaledBitmap(horizontalEmbedImageBitmap,
			                    (int) scaledWidth, (int) scaledHeight, true);

				embedIv.setImageBitmap(scaledBitmap);
				
			}
			
			imagePiecesHolder.addView(embedIv);
		} else {
			LogHelper.handleLog(Log.DEBUG, TAG, "Preparing horizontal embed media for post GB Android OS..");
            horizontalEmbedImageBitmapPieceList = FileSystemUtility
                    .getLargeImageBitmapAsLinearPieces(CommonUtil.formatMessage(
                            "{0}/{1}",
                            FileSystemUtility.getFilePath(), fileName));

			LogHelper.handleLog(Log.DEBUG, TAG, "Received imageBitmapPieceList:" + horizontalEmbedImageBitmapPieceList);
			// The pieces are added left to right in list order, and each is scaled by the same
			// factor as the single-bitmap case.
			for (Bitmap imageBitmapPiece : horizontalEmbedImageBitmapPieceList) {

				ImageView embedIv = new ImageView(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				embedIv.setLayoutParams(params2);
                boolean forPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
				float scaledWidth = imageBitmapPiece
			            .getWidth() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);
                
				float scaledHeight = imageBitmapPiece
			            .getHeight() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);

				Bitmap scaledBitmap = Bitmap
			            .createScaledBitmap(imageBitmapPiece,
			                    (int) scaledWidth, (int) scaledHeight, true);

				embedIv.setImageBitmap(scaledBitmap);
				imagePiecesHolder.addView(embedIv);
			}
		}
		scrollViewChildHolder.addView(imagePiecesHolder);

		// Placement matches the vertical builder: the buttons are added after the pieces and use
		// margins measured from the content's top-left corner.
		if (embed.photoaction.size() != 0) {

			Iterator<PhotoAction> intr = embed.photoaction
				    .iterator();

			while (intr.hasNext()) {

				PhotoAction ph = intr.next();
	
				InteractivityLoc photoActionPoint = new InteractivityLoc(
						ph.xywh, orientation, isZoomed);

				Button btn = new Button(context);
				btn.setBackgroundColor(INTERACTIVITY_BUTTON_COLOR);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoActionPoint.getWidth(),
					photoActionPoint.getHeight());
				
				params.leftMargin = imagePiecesHolder.getLeft() + photoActionPoint.getX1();
				params.topMargin = imagePiecesHolder.getTop() + photoActionPoint.getY1();
				
				btn.setLayoutParams( params);

				btn.setOnClickListener( new OnClickInteractivities(
						ph.action, embedMedia.pageid, listener));

				scrollViewChildHolder.addView( btn);
			}
		}

		// The scroll view takes the RelativeLayout as its only child, and the returned holder
		// wraps the scroll view.
		mSlideShowCustomHrScrollView.addView(scrollViewChildHolder);
		horizontalEmbedHolder
				.addView(mSlideShowCustomHrScrollView);
		return horizontalEmbedHolder;
	}

	/**
	 * This method must be called when the page in view changes and when issue-reader is going to be detroyed
	 */
	public static void clearInteractivityBitmaps() {
		LogHelper.handleLog( Log.DEBUG, TAG, "clearInteractivityBitmaps()");

        // Every registered type 2 maker recycles all its items' current bitmaps, whether
        // placeholders or full images.
        if (type2SlideShowList != null) {
			for ( Type2SlideShowViewMaker type2SlideShowView : type2SlideShowList) {
				if (type2SlideShowView != null) {
					type2SlideShowView.recycleAllBitmaps();
				}
			}
		}

		// The isRecycled checks keep a second call harmless, because a recycled bitmap is skipped.
		if ( verticalEmbedImageBitmap != null
				&& !verticalEmbedImageBitmap.isRecycled()) {
            verticalEmbedImageBitmap.recycle();
        }
        // Clearing the reference lets the next embed load start from a null field.
        verticalEmbedImageBitmap = null;

        if ( horizontalEmbedImageBitmap != null
                && !horizontalEmbedImageBitmap.isRecycled()) {
            horizontalEmbedImageBitmap.recycle();
        }

        horizontalEmbedImageBitmap = null;

        // The piece lists are not reset here; on a repeat call their already-recycled pieces are
        // skipped by the check below.
        if ( verticalEmbedImageBitmapPieceList != null) {
			for (Bitmap bitmap : verticalEmbedImageBitmapPieceList) {
				if ( bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

        if ( horizontalEmbedImageBitmapPieceList != null) {
			for (Bitmap bitmap : horizontalEmbedImageBitmapPieceList) {
				if ( bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	// Forwards to VerticalSlideInMenuView with the page number and callback unchanged.
	public static void showVerticalMenuView(Context context, int actualPageNo,
			VerticalSlideInMenuView.IVerticalSlideInToastCallback listener) {
		VerticalSlideInMenuView.show(context, actualPageNo, listener);
	}

	// Forwards the dismissal to VerticalSlideInMenuView for this context.
	public static void dismissVerticalMenuView(Context context) {
		VerticalSlideInMenuView.dismiss(context);
	}

	// Lays out one Type2SlideShowItem per slide image along the swipe axis, as the child of a
	// scroll view whose active-item changes it receives. On each change it loads full bitmaps for
	// the active item and its two neighbours and puts placeholders back into items exactly two
	// positions away, so only a small window of full images is decoded at once.
	private static class Type2SlideShowViewMaker extends LinearLayout implements IScrollViewActiveItemChangedListener {

	    /**
	     * The constant is true, so every guarded log line in this class runs.
	     */
	    private static final boolean DEBUG_TYPE2 = true;

		/** Tag used for logging in this class */
		private static final String TAG_TYPE_2 = "TYPE2";

		/**
		 * The last active position. loadNeighbours compares it with the new position to tell the
		 * swipe direction, and it is updated only after that comparison.
		 */
		private int presentItemPos;

		private Context mContext;
		
		/*
		 * pageId for which the current slideshow type2 is to be shown
		 */
		private String mPageId;
		private int mOrientation;
		private boolean mIsZoomed;
		private boolean mIsVerticalSlideShow;

		private InteractivityLoc mInteractivityLocPoint;
		private Vector<SlideImage> mSlideImageList;
		private IInteractivityCallbacks mListener;
		
		/**
		 * Index i in this list is the item for slide image i and also the i-th child view, since
		 * both are filled in the same loop.
		 */
		private Vector<Type2SlideShowItem> mType2SlideShowItemList;
		
		/**
		 * @param context 
		 */
		private Type2SlideShowViewMaker( Context context) {
			super( context);
		}

		public Type2SlideShowViewMaker( Context context,
		        String pageId, boolean isZoomed, int orientation,
		        boolean isVerticalSlideShow, InteractivityLoc interactivityLoc,
		        Vector<SlideImage> slideImageList, IInteractivityCallbacks listener) {
			this( context);
			if (DEBUG_TYPE2) LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowViewMaker()");

			mContext = context;
			mPageId = pageId;
			mOrientation = orientation;
			mIsZoomed = isZoomed;
			mIsVerticalSlideShow = isVerticalSlideShow;
			
			mInteractivityLocPoint = interactivityLoc;
			mSlideImageList = slideImageList;
			mListener = listener;
			
			// A vertical maker fills the width and grows in height with its items; a horizontal
			// one does the opposite.
			if ( mIsVerticalSlideShow) {
	            setLayoutParams( new LinearLayout.LayoutParams(
	                    LayoutParams.MATCH_PARENT,
	                    LayoutParams.WRAP_CONTENT));
			} else {
	            setLayoutParams( new LinearLayout.LayoutParams(
	                    LayoutParams.WRAP_CONTENT,
	                    LayoutParams.MATCH_PARENT));
			}
			
			setBackgroundColor( Color.TRANSPARENT);
			if ( mIsVerticalSlideShow) {
			    setOrientation( LinearLayout.VERTICAL);
			} else {
			    setOrientation( LinearLayout.HORIZONTAL);
			}
			
			mType2SlideShowItemList = new Vector<Type2SlideShowItem>();
			
			// Items are built and the first images are requested as soon as the maker is
			// constructed, before it is attached to the scroll view.
			prepare();
		}


		private void prepare() {
			if (DEBUG_TYPE2) LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowViewMaker.prepare()");
			if (DEBUG_TYPE2) LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Item count:" + mSlideImageList.size());
			
			// Each item is added as a child and recorded in the list at the same index.
			for (int j = 0; j < mSlideImageList.size(); j++) {

                Type2SlideShowItem type2SlideShowItem = new Type2SlideShowItem( mContext, mPageId,
						mIsZoomed, mOrientation, mIsVerticalSlideShow, mInteractivityLocPoint, mSlideImageList.get(j), mListener);
				
				addView( type2SlideShowItem);
				mType2SlideShowItemList.add( type2SlideShowItem);
				
			}
			
			// With presentItemPos already 0, the call takes the left-swipe branch: it loads items
			// 0 and 1, and puts a placeholder in item 2 if there are at least 3 items.
			presentItemPos = 0;
			onActiveItemChanged( presentItemPos);
		}

		@Override
		public void onActiveItemChanged(int newActiveItemPos) {
		    if (DEBUG_TYPE2) LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowViewMaker.onActiveItemChanged(" + newActiveItemPos + ")");

            // Used as the exclusive upper bound for every neighbour index below.
            int MAX_ITEMS = mType2SlideShowItemList.size();
            
            // Positions outside the list are ignored and presentItemPos keeps its value; an empty
            // slideshow loads nothing.
            if (newActiveItemPos >= 0 && newActiveItemPos < MAX_ITEMS) {
                
                // load active item's image
                mType2SlideShowItemList.get( newActiveItemPos).loadActualImageBitmap();
                
                // Worked example with 6 items, moving from 2 to 3: item 3 loads, then items 4 and
                // 2, then items 5 and 1 get placeholders.
                loadNeighbours( newActiveItemPos, MAX_ITEMS);
                cleanNeighbours( newActiveItemPos, MAX_ITEMS);
            
                // setting old active item
                presentItemPos = newActiveItemPos;
            }
		}



        private void loadNeighbours( int newActiveItemPos, int MAX_ITEMS) {
            // Both branches load the same two neighbours; the direction only decides which one is
            // requested first.
            if ( presentItemPos < newActiveItemPos) { // right swipe
                // setting right neighbor
                if (( newActiveItemPos + 1) < MAX_ITEMS) {
                    mType2SlideShowItemList.get( newActiveItemPos + 1).loadActualImageBitmap();
                }
                
                // setting left neighbor as well- if this page was launched directly at right or
                // the swipe was very fast (so that onActiveItemChanged() of previous neighbour might
                // not have been called)
                if (( newActiveItemPos - 1) >= 0) {
                    mType2SlideShowItemList.get( newActiveItemPos - 1).loadActualImageBitmap();
                }
            } else { // left swipe
                // setting left neighbor
                if (( newActiveItemPos - 1) >= 0) {
                    mType2SlideShowItemList.get( newActiveItemPos - 1).loadActualImageBitmap();
                }
                
                // setting right neighbor as well- if this page was launched directly at left or
                // the swipe was very fast (so that onActiveItemChanged() of previous neighbour might
                // not have been called)
                if (( newActiveItemPos + 1) < MAX_ITEMS) {
                    mType2SlideShowItemList.get( newActiveItemPos + 1).loadActualImageBitmap();
                }
            }
        }

        /**
         * Only the two items exactly two positions away get placeholders, so an item further away
         * keeps whatever bitmap it already holds.
         */
        private void cleanNeighbours( int newActiveItemPos, int MAX_ITEMS) {

            // now over-write right neighbor bitmap with empty bitmap (preparing to get outside the visible window)
            if (( newActiveItemPos + 2) < MAX_ITEMS) {
            	mType2SlideShowItemList.get( newActiveItemPos + 2).unloadImageBitmap();
            }
            
            // now over-write left neighbor bitmap with empty bitmap (preparing to get outside the visible window)
            if (( newActiveItemPos - 2) >= 0) {
            	mType2SlideShowItemList.get( newActiveItemPos - 2).unloadImageBitmap();
            }
        }


		/**
		 * Recycles each item's current bitmap through recycleImageBitmap, which also resets that
		 * item's load-attempt counter.
		 */
		public void recycleAllBitmaps() {
			LogHelper.handleLog( Log.DEBUG, TAG, "recycleAllBitmaps()");
	        
			// reset images of Type2 SlideShows
			for ( int index = 0; index < mType2SlideShowItemList.size(); index++) {
				mType2SlideShowItemList.get( index).recycleImageBitmap();
			}
		}
	}

	// One slide of a type 2 slideshow: an ImageView with transparent action buttons layered over
	// it. It starts with a placeholder from getBitmapAsEmptyRectangle. loadActualImageBitmap
	// decodes and scales the full image on a background thread, and unloadImageBitmap swaps the
	// placeholder back in.
	static class Type2SlideShowItem extends RelativeLayout {
		
		/** Tag used for logging in this class */
		private static final String TAG_TYPE_2 = "TYPE2";

		
		/**
		 * Counts calls to loadActualImageBitmap, successful or not, since the last recycle. From
		 * the third call on, loading is skipped until recycleImageBitmap resets it to 0.
		 */
		private int loadTryCount = 0;
		
		private Context mContext;
		
		/*
		 * pageId for which the current slideshow type2 is to be shown
		 */
		private String mPageId;
		private int mOrientation;
		private boolean mIsZoomed;
		private boolean mIsVerticalSlideShow;

		private InteractivityLoc mInteractivityLocPoint;
		private SlideImage mSlideImage;
		private IInteractivityCallbacks mListener;
		
		/**
		 * Worked out once in the constructor from the file-name part of fullimg, and used for both
		 * the placeholder and the full image.
		 */
		String mBitmapFilePath;
		
		/**
		 * The bitmap this item currently shows, either the placeholder or the scaled image. The
		 * item recycles it itself before replacing it.
		 */
		Bitmap mBitmapSlideshowImage;
		ImageView mIvItem;
		
		private Type2SlideShowItem( Context context) {
            super(context);
        }

        public Type2SlideShowItem( Context context, String pageId, boolean isZoomed,
                int orientation, boolean isVerticalSlideShow, InteractivityLoc interactivityLoc,
                SlideImage slideImage, IInteractivityCallbacks listener) {
            this(context);
            
            LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowItem()");

            mContext = context;
            mPageId = pageId;
            mOrientation = orientation;
            mIsZoomed = isZoomed;
            mIsVerticalSlideShow = isVerticalSlideShow;

            mInteractivityLocPoint = interactivityLoc;
            mSlideImage = slideImage;
            mListener = listener;

            // The item fixes one page's length along the swipe axis, height for vertical and width
            // for horizontal, so the scroll view steps one item at a time.
            RelativeLayout.LayoutParams paramParent;
            if ( mIsVerticalSlideShow) {
                paramParent = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        mInteractivityLocPoint.getHeight());
            } else {
                paramParent = new RelativeLayout.LayoutParams(
                        mInteractivityLocPoint.getWidth(),
                        LayoutParams.WRAP_CONTENT);
            }
            
            setLayoutParams(paramParent);
            
            String fileName = CommonUtil
                    .getFileNameFromURL(mSlideImage.fullimg);

            mBitmapFilePath = CommonUtil.formatMessage(
                            "{0}/{1}",
                            FileSystemUtility.getFilePath(), fileName);

            prepare();
        }


        private void prepare() {
            LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowItem.prepare()");
        	
            mIvItem = new ImageView(mContext);
            
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mIvItem.setLayoutParams(params1);
            
            // The placeholder is set before the ImageView is added, and the buttons are added
            // after it so they are drawn above the image.
            loadBitmapFrame();
            
            addView( mIvItem);

            if ( mSlideImage.photoaction.size() != 0) {

                Iterator<PhotoAction> intr = mSlideImage.photoaction
                        .iterator();

                while (intr.hasNext()) {
                    PhotoAction ph = intr.next();

                    InteractivityLoc point = new InteractivityLoc(
                            ph.xywh, mOrientation, mIsZoomed);
                    
                    Button btn = new Button(mContext);
                    btn.setBackgroundColor( Color.TRANSPARENT);
                    
                    RelativeLayout.LayoutParams params = null;
                    
                    int width = point.getWidth();
                    // An action wider than the slideshow rectangle is shortened by the rectangle's
                    // width. For example an action 700 px wide in a 500 px rectangle becomes 200
                    // px, while a 400 px one stays 400. Heights are not adjusted.
                    if (width > mInteractivityLocPoint.getWidth()) {
                        width -= mInteractivityLocPoint.getWidth();
                    }

                    params = new RelativeLayout.LayoutParams(
                            width,
                            point.getHeight());
                    
                    // mIvItem has not been laid out yet, so getLeft() and getTop() are 0 and the
                    // margins come from the action rectangle alone.
                    params.leftMargin = mIvItem.getLeft() + point.getX1();
                    params.topMargin = mIvItem.getTop() + point.getY1();
                
                    btn.setLayoutParams(params);
                    
                    btn.setOnClickListener(new OnClickInteractivities(
                                    ph.action, mPageId, mListener));
                    addView( btn);

                }
            }
        }

        private void loadBitmapFrame() {
            LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowItem.loadBitmapFrame()");

        	// The previous reference is overwritten without recycling, so callers recycle first,
        	// as unloadImageBitmap does; in prepare the field is still null.
        	mBitmapSlideshowImage = FileSystemUtility.getBitmapAsEmptyRectangle( mBitmapFilePath);
			mIvItem.setImageBitmap(mBitmapSlideshowImage);
        }
		
		public void unloadImageBitmap() {
			// Recycling first, then loading the placeholder, also resets the attempt counter, so
			// the item can be fully loaded again later.
			recycleImageBitmap();
			loadBitmapFrame();
		}
		
		public void recycleImageBitmap() {
		    // Resetting the counter here is what gives the next load cycle its attempts back.
		    loadTryCount = 0;
		    
			LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowItem.recycleImageBitmap()");
	        
			// reset image of this Type2 SlideShow item
	    	if ( mBitmapSlideshowImage != null && !mBitmapSlideshowImage.isRecycled()) {
	           mBitmapSlideshowImage.recycle();
	        }
    	    
	        mBitmapSlideshowImage = null;
	    }

		public void loadActualImageBitmap() {
			LogHelper.handleLog( Log.DEBUG, TAG_TYPE_2, "Type2SlideShowItem.loadActualImageBitmap(), trying " + loadTryCount + " times!");
			
			loadTryCount++;
			// With the counter starting at 0, the first call and one retry after a failed decode
			// are allowed; the next retry stops here with an error log.
			if ( loadTryCount > 2) {
				LogHelper.handleLog( Log.ERROR, TAG_TYPE_2, "Type2SlideShowItem.loadActualImageBitmap(), Failed to load bitmap!");
				return;
			}
			
			// Decoding and scaling run on a background thread, and the result is applied on the UI
			// thread in onPostExecute.
			new AsyncTask<Void, Void, Bitmap>() {

	            @Override
	            protected Bitmap doInBackground( Void... params) {
					Bitmap slideshowImageBitmap = FileSystemUtility.getImage( mBitmapFilePath);
					if ( slideshowImageBitmap != null) {
	                    // The scaled size uses the base-page factor for the orientation the item
	                    // was built with, truncated to whole pixels.
	                    boolean forPortrait = Configuration.ORIENTATION_PORTRAIT == mOrientation;
						float scaledWidth = slideshowImageBitmap
       	                            .getWidth() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);
	                    
						float scaledHeight = slideshowImageBitmap
                                .getHeight() * ConfigurationParams.getScaleFactorWrtBasePage( forPortrait);

						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								slideshowImageBitmap, (int) scaledWidth,
								(int) scaledHeight, true);

					    // Bitmap.createScaledBitmap can return the source itself when the size
					    // does not change, so the source is recycled only when a new bitmap was
					    // made.
					    if ( scaledBitmap != slideshowImageBitmap && !slideshowImageBitmap.isRecycled()) {
                            slideshowImageBitmap.recycle();
                        }
						
	                    return scaledBitmap;
					}
	                
	                // A null result means the file could not be decoded, and onPostExecute then
	                // retries.
	                return null;
	            }
	            
	            @Override
	            protected void onPostExecute( Bitmap slideshowImageBitmap) {
	        		// onPostExecute runs on the UI thread. The bitmap shown so far, either the
	        		// placeholder or an earlier load, is recycled only when a new one replaces it,
	        		// so at most one bitmap per item is held here and a failed load leaves it shown.
	        		if ( slideshowImageBitmap != null && mBitmapSlideshowImage != null && !mBitmapSlideshowImage.isRecycled()) {
	        			mBitmapSlideshowImage.recycle();
	                }

	            	// A null result clears the field but leaves the ImageView's bitmap unchanged,
	            	// and then falls through to a retry limited by loadTryCount.
	            	mBitmapSlideshowImage = slideshowImageBitmap;
	            	if ( mBitmapSlideshowImage != null && !mBitmapSlideshowImage.isRecycled()) {
	            		mIvItem.setImageBitmap(mBitmapSlideshowImage);	            	
	            	} else {
	            		// try loading again
	            		loadActualImageBitmap();
	            	}
	            }
	        }.execute();
		}
		
	}
	
}
