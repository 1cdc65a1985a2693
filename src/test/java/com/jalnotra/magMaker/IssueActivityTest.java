/*
 * Opens issue 101 in IssueActivity by copying its package folder into the issue's directory, then
 * turns the pager to each page and checks one kind of interactivity at a time. The kinds are
 * hotspots, slideshows in both layouts, embedded images, list widgets, an empty page, the
 * landscape double-page mode and the menu that taps toggle. Pages are found by the file their
 * image was decoded from, and views by type with find and all. Positions are compared against
 * InteractivityLoc for the same region, so the checks hold at any screen size the qualifiers give.
 */
package com.jalnotra.magMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.utility.InteractivityLoc;
import com.brabedex.views.CustomWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader, on issue 101 of the server stand-in's data, which holds every kind of interactivity.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {

	@Rule
	public ServerRule serverRule = new ServerRule();

	/**
	 * Kept so a test can destroy the activity and check what it releases.
	 */
	private ActivityController<IssueActivity> controller;
	private IssueActivity reader;

	/** Puts the issue's package into its folder, as a download does, and opens it in the reader. */
	static ActivityController<IssueActivity> open(String issueId, File issueFolder) throws Exception {
		final File folder = new File(FileSystemUtility.getFilePath(issueId));
		folder.mkdirs();
		// A flat copy of the package's files, as a download leaves them.
		for (File file : issueFolder.listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// setup runs create, start and resume before the reader is returned.
		return Robolectric.buildActivity(IssueActivity.class, new Intent().putExtra(IssueActivity.EXTRA_ISSUE_ID, issueId)).setup();
	}

	private IssueActivity open() throws Exception {
		// The path is relative to the working directory the tests run in.
		controller = open("101", new File("stubs/server-data/issues/101"));
		reader = controller.get();
		return reader;
	}

	private CustomViewPager pager() {
		return (CustomViewPager) ServerRule.find(reader.findViewById(android.R.id.content), CustomViewPager.class);
	}

	/** Turns to the pager item and gives the interactivity holder of its page (page11.png etc.). */
	private RelativeLayout holder(int item, String pageImage) {
		// Turning without animation and idling the main looper lets the page views attach before
		// they are inspected.
		pager().setCurrentItem(item, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager holds only some pages as children, in no set order, so each child is matched
		// by its image file.
		for (int i = 0; i < pager().getChildCount(); i++) {
			final FrameLayout page = (FrameLayout) pager().getChildAt(i);
			// Each item is a FrameLayout whose first child is a group holding the page image and
			// whose second child is the interactivity holder.
			if (shownFile((ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).endsWith(pageImage)) {
				return (RelativeLayout) page.getChildAt(1);
			}
		}
		throw new AssertionError(pageImage + " is not shown");
	}

	static String shownFile(ImageView view) {
		// Robolectric records the path each bitmap was decoded from. No drawable or no bitmap
		// gives "".
		final Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap == null ? "" : String.valueOf(shadowOf(bitmap).getCreatedFromPath());
	}

	/**
	 * Depth first, each view before its children, including the starting view when it matches.
	 */
	static <T extends View> List<T> all(View view, Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Presses at (x0, y0), moves to (x1, y1) and lifts there. */
	static void drag(View view, int x0, int y0, int x1, int y1) {
		// Each row is an action with its x and y; obtain takes downTime, eventTime, action, x, y
		// and metaState.
		final int[][] points = { { MotionEvent.ACTION_DOWN, x0, y0 }, { MotionEvent.ACTION_MOVE, x1, y1 }, { MotionEvent.ACTION_UP, x1, y1 } };
		for (int[] point : points) {
			final MotionEvent event = MotionEvent.obtain(0, 0, point[0], point[1], point[2], 0);
			// A view that is its own OnTouchListener gets the events through onTouch; any other
			// view gets them through onTouchEvent.
			if (view instanceof View.OnTouchListener) {
				((View.OnTouchListener) view).onTouch(view, event);
			} else {
				view.onTouchEvent(event);
			}
		}
	}

	private static String browserUrl() {
		// The latest dialog is taken as the in-app browser, and its CustomWebView's last loaded
		// URL is returned.
		final Dialog browser = ShadowDialog.getLatestDialog();
		return shadowOf((WebView) ServerRule.find(browser.getWindow().getDecorView(), CustomWebView.class)).getLastLoadedUrl();
	}

	@Test
	public void hotspotsSitAtTheirPlaceAndEachTypeDoesItsJob() throws Exception {
		open();
		final List<Button> hotspots = all(holder(0, "page11.png"), Button.class);
		// Six hotspots on the first page, in view order.
		assertEquals(6, hotspots.size());
		// The same region as the third hotspot, mapped the same way, so its margins and width must
		// match.
		final InteractivityLoc place = new InteractivityLoc("40,200,240,300", Configuration.ORIENTATION_PORTRAIT, false);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hotspots.get(2).getLayoutParams();
		assertEquals(place.getX1(), params.leftMargin);
		assertEquals(place.getY1(), params.topMargin);
		assertEquals(place.getWidth(), params.width);

		// A page hotspot jumps to pager item 3, and the next one jumps to item 5.
		hotspots.get(0).performClick();
		assertEquals(3, pager().getCurrentItem());
		hotspots.get(1).performClick();
		assertEquals(5, pager().getCurrentItem());
		hotspots.get(3).performClick();
		// A link hotspot opens the browser dialog on its URL.
		assertEquals("https://www.example.com/tienda", browserUrl());
		hotspots.get(4).performClick();
		// A feed hotspot lists its three items in an alert.
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		hotspots.get(5).performClick();
		// A feed that cannot be read shows this toast instead.
		ServerRule.waitFor(() -> "This feed can't be read right now.".equals(ShadowToast.getTextOfLatestToast()));

		// The second button on page12 opens a slideshow dialog, whose third slide shows
		// ss22_3.png.
		all(holder(1, "page12.png"), Button.class).get(1).performClick();
		final Dialog slideshow = ShadowDialog.getLatestDialog();
		final List<ImageView> slides = all(ServerRule.find(slideshow.getWindow().getDecorView(), CustomHrScrollView.class), ImageView.class);
		assertEquals(3, slides.size());
		assertTrue(shownFile(slides.get(2)).endsWith("ss22_3.png"));
	}

	static boolean holdsImage(View item) {
		final ImageView image = (ImageView) ((ViewGroup) item).getChildAt(0);
		// A drawable whose bitmap is RGB_565 is treated as no image loaded yet; any other bitmap
		// counts as loaded.
		return image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap().getConfig() != Bitmap.Config.RGB_565;
	}

	@Test
	public void type2SlideshowsPageBySwipesAndSnapBackAfterShortDrags() throws Exception {
		open();
		final RelativeLayout page = holder(1, "page12.png");
		final CustomHrScrollView horizontal = (CustomHrScrollView) ServerRule.find(page, CustomHrScrollView.class);
		final ViewGroup horizontalItems = (ViewGroup) horizontal.getChildAt(0);
		// The first two items load at once, and the third has not loaded yet.
		ServerRule.waitFor(() -> holdsImage(horizontalItems.getChildAt(0)) && holdsImage(horizontalItems.getChildAt(1)));
		assertTrue(!holdsImage(horizontalItems.getChildAt(2)));

		// A 20-pixel drag is too short to turn the slide, so the third image still does not load.
		drag(horizontal, 300, 100, 280, 100);
		ServerRule.waitFor(() -> true);
		assertTrue(!holdsImage(horizontalItems.getChildAt(2)));
		// A 100-pixel drag turns to the next slide, and the third image loads.
		drag(horizontal, 300, 100, 200, 100);
		ServerRule.waitFor(() -> holdsImage(horizontalItems.getChildAt(2)));

		final CustomVrScrollView vertical = (CustomVrScrollView) ServerRule.find(page, CustomVrScrollView.class);
		final ViewGroup verticalItems = (ViewGroup) vertical.getChildAt(0);
		// A 60-pixel upward drag turns the vertical slideshow, and its third image loads.
		drag(vertical, 100, 300, 100, 240);
		ServerRule.waitFor(() -> holdsImage(verticalItems.getChildAt(2)));

		// A button inside a horizontal slide jumps to pager item 5.
		all(horizontalItems.getChildAt(0), Button.class).get(0).performClick();
		assertEquals(5, pager().getCurrentItem());
		// A button inside a vertical slide shows an alert.
		all(verticalItems.getChildAt(0), Button.class).get(0).performClick();
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void pageInViewShowsItsOwnSlideshowImagesAndLetsGoOfThemOnDestroy() throws Exception {
		open();
		// Visiting page14 and coming back checks that the shared slideshow state follows the page
		// in view, not the last page built.
		holder(2, "page13.png");
		holder(3, "page14.png");
		final RelativeLayout page = holder(2, "page13.png");
		assertEquals("31", CommonStateParams.slideShowInfo.id);
		// The map of image views is keyed from 1, one key per slide.
		assertTrue(shownFile(CommonStateParams.mapImageViews.get(1)).endsWith("ss31_1.png"));

		// Five parents up from the slide image is the slideshow container; its third child is the
		// thumbnail strip.
		final ViewGroup slideshow = (ViewGroup) CommonStateParams.mapImageViews.get(1).getParent().getParent().getParent().getParent().getParent();
		final HorizontalScrollView thumbnails = (HorizontalScrollView) slideshow.getChildAt(2);
		// The strip must line up with the region's left edge and width.
		final InteractivityLoc region = new InteractivityLoc("40,40,640,440", Configuration.ORIENTATION_PORTRAIT, false);
		assertEquals(region.getX1(), thumbnails.getLeft());
		assertEquals(region.getWidth(), thumbnails.getWidth());
		((ViewGroup) thumbnails.getChildAt(0)).getChildAt(2).performClick();
		// Tapping the third thumbnail shows ss31_3.png and clears the first slide's image.
		assertTrue(shownFile(CommonStateParams.mapImageViews.get(3)).endsWith("ss31_3.png"));
		assertEquals("", shownFile(CommonStateParams.mapImageViews.get(1)));

		final CustomHrScrollView slides = (CustomHrScrollView) CommonStateParams.mapImageViews.get(1).getParent().getParent().getParent();
		// A 200-pixel drag to the right from the third slide goes back to the second.
		drag(slides, 100, 100, 300, 100);
		assertTrue(shownFile(CommonStateParams.mapImageViews.get(2)).endsWith("ss31_2.png"));

		final ViewGroup type2Items = (ViewGroup) ((ViewGroup) ServerRule.find(page, CustomHrScrollView.class)).getChildAt(0);
		ServerRule.waitFor(() -> holdsImage(type2Items.getChildAt(0)));
		final ImageView type2Image = (ImageView) ((ViewGroup) type2Items.getChildAt(0)).getChildAt(0);
		// Destroying the reader must recycle the bitmaps shown in the type-2 slideshow.
		controller.destroy();
		assertTrue(((BitmapDrawable) type2Image.getDrawable()).getBitmap().isRecycled());
	}

	/**
	 * horizontalPieces is how many ImageViews the horizontal embed's image is split into on this
	 * screen.
	 */
	private void checkEmbeds(int horizontalPieces) throws Exception {
		open();
		final RelativeLayout page = holder(3, "page14.png");
		final View vertical = ServerRule.find(page, CustomVrScrollViewEmbedImage.class);
		final View horizontal = ServerRule.find(page, CustomHrScrollView.class);
		assertEquals(1, all(vertical, ImageView.class).size());
		assertEquals(horizontalPieces, all(horizontal, ImageView.class).size());
		final InteractivityLoc region = new InteractivityLoc("40,500,740,800", Configuration.ORIENTATION_PORTRAIT, false);
		// Window positions of the image and the holder give the image's offset inside the page,
		// which must match the region.
		final int[] image = new int[2], holder = new int[2];
		all(horizontal, ImageView.class).get(0).getLocationInWindow(image);
		page.getLocationInWindow(holder);
		assertEquals(region.getX1(), image[0] - holder[0]);
		assertEquals(region.getY1(), image[1] - holder[1]);

		// In the vertical embed, the second button opens the browser and the first jumps to pager
		// item 0.
		all(vertical, Button.class).get(1).performClick();
		assertEquals("https://www.example.com/video", browserUrl());
		// The horizontal embed's second button shows an alert.
		all(horizontal, Button.class).get(1).performClick();
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		all(vertical, Button.class).get(0).performClick();
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void embedsShowTheirImageAndPhotoActionsOn1024x600() throws Exception {
		// At the default screen size, the whole image stays in one piece.
		checkEmbeds(1);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void embedsShowTheirImageInPiecesOnOtherScreens() throws Exception {
		// On this larger screen, the image is split into two pieces.
		checkEmbeds(2);
	}

	@Test
	public void listWidgetsLoadTheirFileAndOpenTappedLinksInTheBrowser() throws Exception {
		open();
		final List<CustomWebView> widgets = all(holder(4, "page15.png"), CustomWebView.class);
		assertEquals(2, widgets.size());
		// The second widget loads list2.html from the directory returned by getFilePath().
		assertEquals("file://" + FileSystemUtility.getFilePath() + "/list2.html", shadowOf((WebView) widgets.get(1)).getLastLoadedUrl());

		// true means the WebView does not follow the link itself; the reader opens it in the
		// browser dialog instead.
		assertTrue(shadowOf((WebView) widgets.get(0)).getWebViewClient()
				.shouldOverrideUrlLoading(widgets.get(0), "https://www.example.com/recetas/arroz-negro"));

		assertEquals("https://www.example.com/recetas/arroz-negro", browserUrl());
	}

	@Test
	public void pageWithoutInteractivitiesShowsJustItsPage() throws Exception {
		open();
		// A page without interactivities leaves its holder empty.
		assertEquals(0, holder(5, "page16.png").getChildCount());
	}

	@Test
	@Config(qualifiers = "land")
	public void doublePageModeShowsTwoPagesAndNoInteractivity() throws Exception {
		open();
		// In landscape, the six pages pair up into three pager items.
		assertEquals(3, pager().getAdapter().getCount());
		final FrameLayout item = (FrameLayout) pager().getChildAt(0);
		// Each item shows two page images side by side, and its holder stays empty.
		assertEquals(2, ((LinearLayout) item.getChildAt(0)).getChildCount());
		assertEquals(0, ((ViewGroup) item.getChildAt(1)).getChildCount());
	}

	@Test
	public void clicksThatAreNoSwipeToggleTheMenuWhoseButtonLeavesTheReader() throws Exception {
		open();
		final View embed = ServerRule.find(holder(3, "page14.png"), CustomVrScrollViewEmbedImage.class);
		// A 2-pixel drag counts as a click: it opens the menu, which names the page in view (item
		// 3 is Page 4).
		drag(embed, 100, 100, 102, 101);
		final View menu = reader.findViewById(android.R.id.content).findViewWithTag("vertical_slide_in_menu");
		assertTrue(all(menu, android.widget.TextView.class).get(0).getText().toString().equals("Page 4"));

		// A second click closes the menu again.
		drag(embed, 100, 100, 100, 100);
		assertNull(reader.findViewById(android.R.id.content).findViewWithTag("vertical_slide_in_menu"));
		drag(embed, 100, 100, 100, 100);
		// The menu's first button finishes the reader.
		all(reader.findViewById(android.R.id.content).findViewWithTag("vertical_slide_in_menu"), Button.class).get(0).performClick();
		assertTrue(reader.isFinishing());
		// A 200-pixel drag to the left turns to the next page, item 4.
		drag(embed, 300, 100, 100, 100);
		assertEquals(4, pager().getCurrentItem());
	}
}
