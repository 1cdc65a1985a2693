/*
 * Checks touch handling of the reader's custom scroll views by dragging them through
 * IssueActivityTest.drag and recording what they report. The test class is itself the listener for
 * clicks, horizontal swipes and active item changes, and each callback appends a string to calls,
 * so a test compares the whole sequence at once. horizontal() builds three 300 px items on a 900
 * px row laid out at 300x100, and settle() runs the looper and computeScroll until snap animations
 * end. The type 2 slideshow tests write an issue.xml into a temp folder, open it in IssueActivity
 * and use an AsyncTask marker to wait for queued image loads.
 */
package com.jalnotra.magMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabedex.common.FileSystemUtility;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The rules of the reader's scroll views on a 480x320 phone: a click moves less than 10 px (8 px
 * vertically), an item changes past a third of its size, a horizontal swipe on a vertical view
 * moves more than 40 px, and a layout keeps an embed's scroll position; and the loading window of
 * type 2 slideshows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewRulesTest implements IVrSwipeFromHrScrollListener, IHrSwipeFromVrScrollListener,
		IScrollViewActiveItemChangedListener {

	/**
	 * Each test's folders are deleted after it, so issue ids can be reused across tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so calls starts empty every time.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Override
	public void onNoHorizontalSwipeButClick(int x, int y) {
		// Both click callbacks record the same "click", so the sequences don't tell which view
		// reported it.
		calls.add("click");
	}

	@Override
	public void onNoVerticalSwipeButClick(int x, int y) {
		calls.add("click");
	}

	@Override
	public void onHorizontalSwipe(HORIZONTAL_SWIPE_DIRECTION direction) {
		// The direction's enum name is used as it stands, e.g. "swipe LEF_TO_RIGHT".
		calls.add("swipe " + direction);
	}

	@Override
	public void onActiveItemChanged(int newActiveItemPos) {
		calls.add("item " + newActiveItemPos);
	}

	private CustomHrScrollView horizontal() {
		// The 3 and 300 match the three 300 px items the row is built from.
		final CustomHrScrollView view = new CustomHrScrollView(context, 3, 300, this, Configuration.ORIENTATION_PORTRAIT);
		view.setActiveItemChangeListener(this);
		final LinearLayout row = new LinearLayout(context);
		// One 900 px child gives the row the width of three 300 px items, so scrollX can run from
		// 0 to 600.
		row.addView(new View(context), new LinearLayout.LayoutParams(900, 100));
		view.addView(row);
		// The view isn't attached to a window, so measuring and laying it out by hand is what
		// gives it a 300 px width to scroll within.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 100);
		return view;
	}

	/** Lets the view's scroll animation run to its end. */
	private static void settle(View view) {
		// Five rounds of 500 ms give the animation up to 2.5 s; computeScroll after each round
		// moves the view to the scroller's current position.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			view.computeScroll();
		}
	}

	@Test
	public void horizontalViewTellsClicksFromSwipesAndKeepsItsItemsInBounds() {
		final CustomHrScrollView view = horizontal();

		// A 5 px move is a click; 50 px is under a third of 300 and changes nothing; 110 px moves
		// to item 1, then item 2; the third 110 px drag at the last item reports nothing; the drag
		// back moves to item 1.
		IssueActivityTest.drag(view, 200, 50, 195, 55);
		IssueActivityTest.drag(view, 200, 50, 150, 50);
		IssueActivityTest.drag(view, 250, 50, 140, 50);
		IssueActivityTest.drag(view, 250, 50, 140, 50);
		IssueActivityTest.drag(view, 250, 50, 140, 50);
		IssueActivityTest.drag(view, 140, 50, 250, 50);

		assertEquals(Arrays.asList("click", "item 1", "item 2", "item 1"), calls);
	}

	@Test
	public void horizontalViewSnapsToItsItemAfterEachDrag() {
		final CustomHrScrollView view = horizontal();

		// A 110 px drag passes a third of 300 and snaps to item 1, scrollX 300; a 50 px drag then
		// snaps back to the same item.
		IssueActivityTest.drag(view, 250, 50, 140, 50);
		settle(view);
		assertEquals(300, view.getScrollX());

		IssueActivityTest.drag(view, 250, 50, 200, 50);
		settle(view);
		assertEquals(300, view.getScrollX());
	}

	@Test
	public void verticalViewTellsClicksAndHorizontalSwipesFromItsPaging() {
		// No layout here; every case below is decided by drag distances alone.
		final CustomVrScrollView view = new CustomVrScrollView(context, 3, 300, this);
		view.setActiveItemChangeListener(this);

		// 5 px each way stays under the 8 px vertical limit and counts as a click.
		IssueActivityTest.drag(view, 50, 200, 55, 205);
		// 100 px sideways is more than 40 px, so this is a swipe even though it moves 150 px
		// vertically.
		IssueActivityTest.drag(view, 200, 250, 100, 100);
		IssueActivityTest.drag(view, 100, 100, 150, 100);
		// 150 px up passes a third of 300 and moves to item 1, while 10 px sideways is no swipe;
		// the next 70 px drag is under a third and reports nothing.
		IssueActivityTest.drag(view, 100, 250, 110, 100);
		IssueActivityTest.drag(view, 100, 250, 100, 180);
		IssueActivityTest.drag(view, 100, 100, 100, 250);
		// The second downward drag is already at item 0 and reports nothing.
		IssueActivityTest.drag(view, 100, 100, 100, 250);

		assertEquals(Arrays.asList("click", "swipe RIGHT_TO_LEFT", "swipe LEF_TO_RIGHT", "item 1", "item 0"), calls);
	}

	/** Waits until the image loads queued so far are done: AsyncTasks run one after another. */
	private static void waitForQueuedLoads() throws Exception {
		// AsyncTask.execute runs tasks one at a time, so this empty marker finishes only after
		// every load queued before it.
		final AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		ServerRule.waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Opens an issue whose one page holds a horizontal type 2 slideshow of these images, each a copy
	 * of ss21_1.png, and gives the slideshow once its first two images are loaded.
	 */
	private View openType2Slideshow(String issueId, String... images) throws Exception {
		final File issue = temp.newFolder(issueId);
		final File data = new File("stubs/server-data/issues/101");
		Files.copy(new File(data, "page11.png").toPath(), new File(issue, "page11.png").toPath());
		final FileWriter xml = new FileWriter(new File(issue, "issue.xml"));
		xml.write("<issue id=\"" + issueId + "\" type=\"1\" version=\"1\" basewidth=\"768\" baseheight=\"1024\"><page id=\"1\" image=\"page11.png\">"
				+ "<slideshow id=\"1\" type=\"2\" swipedirection=\"horizontal\" x1y1x2y2=\"0,0,768,300\">");
		for (String image : images) {
			// REPLACE_EXISTING lets a test repeat an image name, as five copies of ss21_1.png do.
			Files.copy(new File(data, "ss21_1.png").toPath(), new File(issue, image).toPath(), StandardCopyOption.REPLACE_EXISTING);
			xml.write("<slideimage fullimg=\"" + image + "\" thumbimg=\"\"/>");
		}
		xml.write("</slideshow></page></issue>");
		xml.close();
		final IssueActivity reader = IssueActivityTest.open(issueId, issue).get();
		final View view = ServerRule.find(reader.findViewById(android.R.id.content), CustomHrScrollView.class);
		final ViewGroup items = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		// At open, the first two items hold images before any drag.
		ServerRule.waitFor(() -> IssueActivityTest.holdsImage(items.getChildAt(0)) && IssueActivityTest.holdsImage(items.getChildAt(1)));
		return view;
	}

	@Test
	public void type2SlideshowHoldsRealImagesOnlyAroundItsActiveItem() throws Exception {
		final View view = openType2Slideshow("901", "ss21_1.png", "ss21_1.png", "ss21_1.png", "ss21_1.png", "ss21_1.png");
		final ViewGroup items = (ViewGroup) ((ViewGroup) view).getChildAt(0);

		// Two drags move the active item to 2; afterwards only items 1 to 3 hold images, so item 0
		// has let its image go and item 4 isn't loaded yet.
		IssueActivityTest.drag(view, 300, 50, 150, 50);
		waitForQueuedLoads();
		IssueActivityTest.drag(view, 300, 50, 150, 50);
		waitForQueuedLoads();

		assertFalse(IssueActivityTest.holdsImage(items.getChildAt(0)));
		assertTrue(IssueActivityTest.holdsImage(items.getChildAt(1)) && IssueActivityTest.holdsImage(items.getChildAt(2))
				&& IssueActivityTest.holdsImage(items.getChildAt(3)));
		assertFalse(IssueActivityTest.holdsImage(items.getChildAt(4)));
	}

	@Test
	public void type2SlideKeepsShowingItsPlaceholderWhenItsImageCantBeDecoded() throws Exception {
		final View view = openType2Slideshow("902", "ss1.png", "ss2.png", "ss3.png");
		final ViewGroup items = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		// Overwrites the third slide's file with bytes that aren't an image, and
		// setAllowInvalidImageData(false) makes the decoder fail on them.
		Files.write(new File(FileSystemUtility.getFilePath("902"), "ss3.png").toPath(), "no image".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false);

		// Moving to item 1 queues the load of item 2, which fails.
		IssueActivityTest.drag(view, 300, 50, 150, 50);
		waitForQueuedLoads();
		// again for the second attempt that a failed load queues
		waitForQueuedLoads();

		final ImageView image = (ImageView) ((ViewGroup) items.getChildAt(2)).getChildAt(0);
		// Item 2 still shows a bitmap that has not been recycled.
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void embedViewKeepsTheUsersPlaceWhenLaidOutAgain() {
		final CustomVrScrollViewEmbedImage view = new CustomVrScrollViewEmbedImage(context, this);
		final View content = new View(context);
		// A 900 px tall child in a 300 px view leaves up to 600 px to scroll.
		content.setMinimumHeight(900);
		view.addView(content, new FrameLayout.LayoutParams(300, 900));
		final int exactly300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		view.measure(exactly300, exactly300);
		view.layout(0, 0, 300, 300);
		settle(view);
		// Scrolls to 400 and lays the view out again with the same size; the scroll position must
		// come through at 400.
		view.scrollTo(0, 400);
		view.requestLayout();
		view.measure(exactly300, exactly300);
		view.layout(0, 0, 300, 300);
		settle(view);

		assertEquals(400, view.getScrollY());
	}
}
