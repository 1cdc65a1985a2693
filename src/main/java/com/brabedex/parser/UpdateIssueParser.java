package com.brabedex.parser;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.log.LogHelper;
import com.brabedex.model.UpdateList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the server's answer to an issue update check.
 */
public class UpdateIssueParser {

	private static final String TAG = UpdateIssueParser.class.getSimpleName();

	/**
	 * @return the update, or null when there is none or the request fails
	 */
	public static UpdateList runParse(String url) {
		try {
			final NodeList updates = CommonUtil.getXmlDocument(url).getElementsByTagName("update");
			if (updates.getLength() == 0) {
				return null;
			}
			final Element update = (Element) updates.item(0);
			final UpdateList updateList = new UpdateList();
			updateList.updateDownload = update.getAttribute("download");
			updateList.version = update.getAttribute("version");
			return updateList;
		} catch (Exception e) {
			LogHelper.handleLog(Log.ERROR, TAG, "runParse(), update check failed:" + e);
			return null;
		}
	}
}
