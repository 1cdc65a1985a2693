package com.brabedex.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class CommonUtil {

	public static boolean isEmptyString(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Replaces each {n} of the pattern with the n-th argument, e.g. ("{0}/{1}", "a", "b") gives "a/b".
	 */
	public static String formatMessage(String pattern, Object... args) {
		String message = pattern;
		for (int i = 0; i < args.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return message;
	}

	/**
	 * "type:value" gives "type"; a string without ':' is all type.
	 */
	public static String getActionFromString(String action) {
		int colon = action.indexOf(':');
		return colon < 0 ? action : action.substring(0, colon);
	}

	/**
	 * "type:value" gives everything after the first ':', so "browser:http://x" gives the link.
	 */
	public static String getPageIdFromString(String action) {
		int colon = action.indexOf(':');
		return colon < 0 ? "" : action.substring(colon + 1);
	}

	/**
	 * The id at the end of a feed url, after its last '/' or '='.
	 */
	public static String getHotspotId(String url) {
		return url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
	}

	/**
	 * The number in the string, or -1 when it holds none.
	 */
	public static int getIntSafely(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The last path segment of the url, without any query.
	 */
	public static String getFileNameFromURL(String url) {
		String path = url.split("\\?")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Fetches an XML document from the magazine server.
	 *
	 * @throws Exception when the server can't be reached, answers with an error status or sends
	 *             no XML
	 */
	public static Document getXmlDocument(String url) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(45000);
		connection.setReadTimeout(45000);
		final InputStream in = connection.getInputStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
