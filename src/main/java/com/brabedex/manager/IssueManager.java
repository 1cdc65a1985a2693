package com.brabedex.manager;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.common.FileSystemUtility;
import com.brabedex.log.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The issue open in the reader, read from the issue.xml of its folder: its type, base page size,
 * pages and feeds, and the page being shown.
 */
public class IssueManager {

	private static final String TAG = IssueManager.class.getSimpleName();

	private static String currentIssueId;
	private static String currentIssueType;
	private static int basePageWidth = 768, basePageHeight = 1024;
	private static final Vector<String> pageIds = new Vector<String>();
	private static final Vector<String> pageImages = new Vector<String>();
	private static final HashMap<String, String> feedTypes = new HashMap<String, String>();
	private static int currentPageNo = 1;

	/**
	 * Opens a downloaded issue.
	 *
	 * @return false when its issue.xml can't be read
	 */
	public static boolean openIssue(String issueId) {
		try {
			final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(FileSystemUtility.getFilePath(issueId), "issue.xml")).getDocumentElement();
			pageIds.clear();
			pageImages.clear();
			feedTypes.clear();
			for (Element page : InteractivityManager.getChildren(root, "page")) {
				pageIds.add(page.getAttribute("id"));
				pageImages.add(page.getAttribute("image"));
			}
			for (Element feeds : InteractivityManager.getChildren(root, "feeds")) {
				for (Element feed : InteractivityManager.getChildren(feeds, "feed")) {
					feedTypes.put(feed.getAttribute("id"), feed.getAttribute("type"));
				}
			}
			currentIssueId = issueId;
			currentIssueType = root.getAttribute("type");
			basePageWidth = CommonUtil.getIntSafely(root.getAttribute("basewidth"));
			basePageHeight = CommonUtil.getIntSafely(root.getAttribute("baseheight"));
			currentPageNo = 1;
			InteractivityManager.loadInteractivities(root);
			return true;
		} catch (Exception e) {
			LogHelper.handleLog(Log.ERROR, TAG, "openIssue(" + issueId + "), can't read the issue:" + e);
			return false;
		}
	}

	public static String getCurrentIssueId() {
		return currentIssueId;
	}

	public static String getCurrentIssueType() {
		return currentIssueType;
	}

	public static int getBasePageWidth() {
		return basePageWidth;
	}

	public static int getBasePageHeight() {
		return basePageHeight;
	}

	public static int getPageCount() {
		return pageIds.size();
	}

	/** The path of the image of a 1-based page number. */
	public static String getPageImagePath(int pageNo) {
		return FileSystemUtility.getFilePath() + File.separator + pageImages.get(pageNo - 1);
	}

	/** The 1-based number of the page with that id, or -1 when the issue has none. */
	public static int getPageNoForPageID(int pageId) {
		final int index = pageIds.indexOf(String.valueOf(pageId));
		return index < 0 ? -1 : index + 1;
	}

	public static String getFeedTypeForFeedId(String feedId) {
		return feedTypes.get(feedId);
	}

	public static void setCurrentPageNo(int pageNo) {
		currentPageNo = pageNo;
	}

	public static String getCurrentPageId() {
		return pageIds.get(currentPageNo - 1);
	}
}
