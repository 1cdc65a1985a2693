/*
 * Opens the issue named in the intent through IssueManager and pages through it, one page per
 * pager item in portrait or two in landscape, chosen once from the orientation at creation. Each
 * item is a frame with a row of page images and an empty RelativeLayout on top.
 * InteractivityUIManager builds the interactivities of the item in view into that top layer.
 * Requests from the interactivities come back through the callback methods, which jump to pages or
 * open links, slideshows and feeds in full-screen dialogs. Taps toggle the slide-in menu.
 */
package com.jalnotra.magMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabedex.common.CommonUtil;
import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.RequestURL;
import com.brabedex.log.LogHelper;
import com.brabedex.manager.InteractivityManager;
import com.brabedex.manager.InteractivityUIManager;
import com.brabedex.manager.IssueManager;
import com.brabedex.model.RssFeedItem;
import com.brabedex.model.SlideShowInfo;
import com.brabedex.model.Slideshow;
import com.brabedex.parser.IndividualRssFeedParser;
import com.brabedex.views.CustomWebView;
import com.brabedex.views.PageView;
import com.brabedex.views.VerticalSlideInMenuView;
import com.magmakeredition.cocinaaldia.R;

import java.io.File;
import java.util.Map;
import java.util.Vector;

/**
 * The reader: shows the pages of a downloaded issue, with their interactivities, in a pager. In
 * landscape it shows two pages side by side, without interactivities.
 */
public class IssueActivity extends Activity implements InteractivityUIManager.IInteractivityCallbacks,
		IVrSwipeFromHrScrollListener, IHrSwipeFromVrScrollListener, ImageChangeListener,
		CustomWebView.IInAppBrowserCallBackListener, VerticalSlideInMenuView.IVerticalSlideInToastCallback {

	private static final String TAG = IssueActivity.class.getSimpleName();

	/** The id of the issue to open. */
	public static final String EXTRA_ISSUE_ID = "issue_id";

	private CustomViewPager mViewPager;
	private PageView.PAGE_MODE mPageMode;
	/**
	 * Read once in onCreate; it fixes both the page mode and the scale factor used for page sizes.
	 */
	private int mOrientation;
	/**
	 * Tracks the menu's state so that successive taps alternate between showing and hiding it.
	 */
	private boolean mIsMenuShown = false;
	/** The pager item in view, the one with interactivities. */
	private ViewGroup mPrimaryItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or unreadable issue.xml ends the activity before any pager is built.
		if (!IssueManager.openIssue(getIntent().getStringExtra(EXTRA_ISSUE_ID))) {
			Toast.makeText(this, R.string.issue_unreadable, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mOrientation = getResources().getConfiguration().orientation;
		// Landscape gives two pages per pager item; any other orientation gives one.
		mPageMode = mOrientation == Configuration.ORIENTATION_LANDSCAPE ? PageView.PAGE_MODE.DOUBLE : PageView.PAGE_MODE.SINGLE;
		mViewPager = new CustomViewPager(this, mPageMode);
		mViewPager.setAdapter(new PagesAdapter());
		setContentView(mViewPager);
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmaps of the last item in view, which setPrimaryItem only clears when the
		// item changes.
		InteractivityUIManager.clearInteractivityBitmaps();
		super.onDestroy();
	}

	private int getPagesPerItem() {
		return PageView.PAGE_MODE.DOUBLE.equals(mPageMode) ? 2 : 1;
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Rounds up so an odd last page still gets an item, e.g. 5 pages in DOUBLE mode give
			// (5+2-1)/2 = 3 items, the last holding page 5 alone; no pages give 0 items.
			return (IssueManager.getPageCount() + getPagesPerItem() - 1) / getPagesPerItem();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View item = createItem(getFirstPageNo(position));
			container.addView(item);
			return item;
		}

		/**
		 * The interactivities share static state, so only the item in view has them: when it
		 * changes, the previous item's go and let go of their bitmaps before the new item's are built.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this again for the same item, so the rebuild runs only when the item
			// in view really changes.
			if (object != mPrimaryItem) {
				if (mPrimaryItem != null) {
					((ViewGroup) mPrimaryItem.getChildAt(1)).removeAllViews();
				}
				InteractivityUIManager.clearInteractivityBitmaps();
				mPrimaryItem = (ViewGroup) object;
				final int firstPageNo = getFirstPageNo(position);
				// IssueManager's current page follows the first page of the item in view, so
				// getCurrentPageId matches what is shown.
				IssueManager.setCurrentPageNo(firstPageNo);
				// Child 1 is the empty RelativeLayout that createItem adds last, above the page
				// row.
				InteractivityUIManager.loadInteractivityUI(IssueActivity.this, firstPageNo, false, true, mPageMode, mOrientation,
						(RelativeLayout) mPrimaryItem.getChildAt(1), IssueActivity.this);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view it added, so the key object and the view are the
			// same.
			return view == object;
		}
	}

	/**
	 * The pager item that starts at that 1-based page number: its page images, with an empty
	 * holder on top for the first page's interactivities.
	 */
	private View createItem(int firstPageNo) {
		final FrameLayout item = new FrameLayout(this);
		final LinearLayout pages = new LinearLayout(this);
		final float scale = ConfigurationParams.getScaleFactorWrtBasePage(mOrientation != Configuration.ORIENTATION_LANDSCAPE);
		// Stops at the item's page count or the issue's last page, e.g. firstPageNo 5 of 5 pages
		// in DOUBLE mode adds only page 5.
		for (int pageNo = firstPageNo; pageNo < firstPageNo + getPagesPerItem() && pageNo <= IssueManager.getPageCount(); pageNo++) {
			final ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.setImageBitmap(FileSystemUtility.getImage(IssueManager.getPageImagePath(pageNo)));
			// In SINGLE mode a page gets its base size times the orientation's scale factor; in
			// DOUBLE mode the pages split the row width equally and fill its height.
			pages.addView(page, PageView.PAGE_MODE.SINGLE.equals(mPageMode)
					? new LinearLayout.LayoutParams(Math.round(IssueManager.getBasePageWidth() * scale),
							Math.round(IssueManager.getBasePageHeight() * scale))
					: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		item.addView(pages);
		// Added second so it is child 1 and draws above the pages; setPrimaryItem depends on that
		// index.
		item.addView(new RelativeLayout(this));
		return item;
	}

	/** The 1-based number of the first page of that pager item. */
	private int getFirstPageNo(int position) {
		// E.g. position 2 gives page 3 in SINGLE mode and page 5 in DOUBLE mode.
		return position * getPagesPerItem() + 1;
	}

	private void showInDialog(View content) {
		// A full-screen dialog without a title bar hosts browsers and slideshows above the pager.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(content);
		dialog.show();
	}

	private static String getIssueFile(String url) {
		// Maps an address to the file of that name under FileSystemUtility.getFilePath().
		return FileSystemUtility.getFilePath() + File.separator + CommonUtil.getFileNameFromURL(url);
	}

	@Override
	public void requestToProcessJumpPage(int jumpPageNumber) {
		LogHelper.handleLog(Log.DEBUG, TAG, "requestToProcessJumpPage(" + jumpPageNumber + ")");
		// Page numbers outside 1 to the page count are ignored; a valid one selects its item, e.g.
		// page 4 in DOUBLE mode gives item (4-1)/2 = 1.
		if (jumpPageNumber >= 1 && jumpPageNumber <= IssueManager.getPageCount()) {
			mViewPager.setCurrentItem((jumpPageNumber - 1) / getPagesPerItem());
		}
	}

	@Override
	public void requestToOpenInAppBrowser(String linkToOpen) {
		// Its listener is not set, so links tapped inside this browser load in it.
		final CustomWebView browser = new CustomWebView(this);
		browser.loadUrl(linkToOpen);
		showInDialog(browser);
	}

	@Override
	public void requestToGoToImage(int index, IScrollToImage mScrollListener) {
		// Scrolls the slideshow view first, then loads the chosen image's bitmap.
		mScrollListener.scrollToImage(index);
		showSlideShowImage(index);
	}

	@Override
	public void imageChanged(int imageNo, View scrollView) {
		showSlideShowImage(imageNo);
	}

	/**
	 * Loads the 1-based image of the type 3 slideshow into its view; the slideshow's other views
	 * let go of their images.
	 */
	private void showSlideShowImage(int imageNo) {
		final SlideShowInfo slideShowInfo = CommonStateParams.slideShowInfo;
		// With no current slideshow, or a number outside its images, the views stay as they are.
		if (slideShowInfo == null || imageNo < 1 || imageNo > slideShowInfo.slideImage.size()) {
			return;
		}
		for (Map.Entry<Integer, ImageView> entry : CommonStateParams.mapImageViews.entrySet()) {
			// Only the view keyed by imageNo gets a bitmap and each other view is set to null, so
			// at most one full image is held.
			entry.getValue().setImageBitmap(entry.getKey() == imageNo
					? FileSystemUtility.getImage(getIssueFile(slideShowInfo.slideImage.get(imageNo - 1).fullimg)) : null);
		}
	}

	@Override
	public void requestToOpenSlideShow(int pgNo, String shortName) {
		// Slideshows are looked up by the page number turned into a page id string.
		final Slideshow slideshow = InteractivityManager.getSlideshowForPageId(String.valueOf(pgNo));
		if (slideshow != null) {
			for (SlideShowInfo slideShowInfo : slideshow.slideshowinfo) {
				// A page without slideshows or without one of this id falls through to the toast.
				if (slideShowInfo.id.equals(shortName)) {
					final int width = getResources().getDisplayMetrics().widthPixels;
					// Every image gets one screen width in the row and is decoded right away, so
					// all of them are in memory while the dialog is open.
					final CustomHrScrollView slides = new CustomHrScrollView(this, slideShowInfo.slideImage.size(), width, null, mOrientation);
					final LinearLayout row = new LinearLayout(this);
					for (int i = 0; i < slideShowInfo.slideImage.size(); i++) {
						final ImageView image = new ImageView(this);
						image.setImageBitmap(FileSystemUtility.getImage(getIssueFile(slideShowInfo.slideImage.get(i).fullimg)));
						row.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					slides.addView(row);
					showInDialog(slides);
					return;
				}
			}
		}
		Toast.makeText(this, R.string.slideshow_missing, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestToOpenFeeds(String pageId, final String feedcontentId) {
		new AsyncTask<Void, Void, Vector<RssFeedItem>>() {
			@Override
			protected Vector<RssFeedItem> doInBackground(Void... params) {
				// Runs off the main thread because it fetches the feed, from the server address
				// plus /feeds/ and the content id.
				return IndividualRssFeedParser.getFeedItemsList(RequestURL.getServer() + "/feeds/" + feedcontentId);
			}

			@Override
			protected void onPostExecute(final Vector<RssFeedItem> items) {
				// A null and an empty list get the same message, so a failed feed and an empty one
				// look alike.
				if (items == null || items.isEmpty()) {
					Toast.makeText(IssueActivity.this, R.string.feed_unreadable, Toast.LENGTH_LONG).show();
					return;
				}
				final String[] rows = new String[items.size()];
				for (int i = 0; i < rows.length; i++) {
					// A row is the title alone when there is no description, else the title with
					// the description's HTML reduced to plain text on a second line.
					rows[i] = CommonUtil.isEmptyString(items.get(i).description) ? items.get(i).title
							: items.get(i).title + "\n" + Html.fromHtml(items.get(i).description, Html.FROM_HTML_MODE_LEGACY).toString().trim();
				}
				new AlertDialog.Builder(IssueActivity.this).setTitle(R.string.feed_title)
						.setItems(rows, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Rows were built in item order, so the tapped row index is also
								// the item index.
								requestToOpenInAppBrowser(items.get(which).itemUrl);
							}
						}).show();
			}
		}.execute();
	}

	@Override
	public void onNoHorizontalSwipeButClick(int x, int y) {
		// A tap that is not a swipe, on either kind of scroll view, toggles the menu.
		toggleMenu();
	}

	@Override
	public void onNoVerticalSwipeButClick(int x, int y) {
		toggleMenu();
	}

	@Override
	public void onHorizontalSwipe(HORIZONTAL_SWIPE_DIRECTION direction) {
		// Right-to-left goes to the next item and the other direction to the previous; ViewPager
		// clamps an index outside its range.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem()
				+ (HORIZONTAL_SWIPE_DIRECTION.RIGHT_TO_LEFT.equals(direction) ? 1 : -1));
	}

	private void toggleMenu() {
		if (mIsMenuShown) {
			InteractivityUIManager.dismissVerticalMenuView(this);
		} else {
			// The menu shows the first page number of the item in view.
			InteractivityUIManager.showVerticalMenuView(this, getFirstPageNo(mViewPager.getCurrentItem()), this);
		}
		// Flipped after the call so the next tap does the opposite.
		mIsMenuShown = !mIsMenuShown;
	}

	@Override
	public void onBackToLibrary() {
		// Finishing runs onDestroy, which frees the interactivity bitmaps.
		finish();
	}

	@Override
	public void onOpenInAppBrowser(String url) {
		// A link tapped in a web view that has this activity as its listener opens in a new
		// browser dialog.
		requestToOpenInAppBrowser(url);
	}
}
