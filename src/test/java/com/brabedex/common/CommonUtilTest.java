/*
 * Pins down CommonUtil's string helpers: splitting an action at its first colon, reading an id
 * from a URL's last path segment or feedID parameter, integer parsing that falls back to -1, file
 * names from URLs without their query, and placeholder formatting.
 */
package com.brabedex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void actionsSplitAtTheFirstColon() {
		assertEquals("browser", CommonUtil.getActionFromString("browser:http://x.example/a"));
		// Everything after the first colon is the page id, including the URL's own colon.
		assertEquals("http://x.example/a", CommonUtil.getPageIdFromString("browser:http://x.example/a"));
		assertEquals("jumppage", CommonUtil.getActionFromString("jumppage"));
		// With no colon, the whole string is the action and the page id is empty.
		assertEquals("", CommonUtil.getPageIdFromString("jumppage"));
	}

	@Test
	public void idsNumbersAndFileNamesAreReadFromTheirStrings() {
		assertEquals("7", CommonUtil.getHotspotId("https://www.magazine-platform.example/feeds/7"));
		assertEquals("12", CommonUtil.getHotspotId("http://x.example/mobile.do?op=feed&feedID=12"));
		// Surrounding spaces are trimmed before parsing; bad input or null gives -1.
		assertEquals(14, CommonUtil.getIntSafely(" 14 "));
		assertEquals(-1, CommonUtil.getIntSafely("14a"));
		assertEquals(-1, CommonUtil.getIntSafely(null));
		assertEquals("embed_v.png", CommonUtil.getFileNameFromURL("https://x.example/files/embed_v.png?v=2"));
		assertEquals("page.png", CommonUtil.getFileNameFromURL("page.png"));
	}

	@Test
	public void messagesAndEmptyStrings() {
		// A placeholder with no matching argument stays as written.
		assertEquals("/data/101/a.png {2}", CommonUtil.formatMessage("{0}/{1} {2}", "/data/101", "a.png"));
		assertTrue(CommonUtil.isEmptyString(" \t"));
		assertTrue(CommonUtil.isEmptyString(null));
		assertFalse(CommonUtil.isEmptyString(" a "));
	}
}
