package com.brabedex.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.DesDBManager;
import com.brabedex.db.GeneralDAO;
import com.brabedex.db.PcdDesDBManager;
import com.brabedex.log.LogHelper;
import com.brabedex.model.PcdDESSignInDetail;
import com.brabedex.model.PcdDESSignInInfo;

import java.net.URLEncoder;

/**
 * Requests to the DES (digital entitlement) server on behalf of the signed-in reader.
 */
public class DESRequestResponseManager {

	private static final String TAG = DESRequestResponseManager.class.getSimpleName();

	public enum DES_REQUEST_TYPE {
		ISSUE_PURCHASED
	}

	/**
	 * Sends the request in the background. An issue purchase that the server accepts is saved as
	 * registered. Nothing is sent without an issue id or the reader's DES sign-in info.
	 *
	 * @param resultHandler when not null, gets the message 1 when the server accepted the request,
	 *            else 0
	 */
	public static void makeDESRequest(final Context context, final DES_REQUEST_TYPE requestType, final String issueId,
			final Handler resultHandler) {
		new Thread() {
			@Override
			public void run() {
				boolean accepted = false;
				final PcdDESSignInInfo signInInfo = PcdDesDBManager.getDesSignInInfo();
				if (CommonUtil.isEmptyString(issueId) || signInInfo == null || signInInfo.users == null) {
					LogHelper.handleLog(Log.WARN, TAG, "makeDESRequest(), no issue id or DES sign in info, so nothing is sent");
				} else {
					try {
						String url = RequestURL.getServer() + "/mobile.do?op=entitlementIssuePurchased&fulfillmentHouse=PCD&udid="
								+ CommonStateParams.macAddr + "&platform=" + RequestURL.PLATFORM(GeneralDAO.getIsTablet());
						for (PcdDESSignInDetail detail : signInInfo.users) {
							url += "&" + detail.key + "=" + URLEncoder.encode(detail.value, "UTF-8");
						}
						url += "&pubId=YOUR_PUB_ID";
						if (signInInfo.downloads != null) {
							for (PcdDESSignInDetail detail : signInInfo.downloads) {
								url += "&" + detail.key + "=" + URLEncoder.encode(
										"IssueId".equalsIgnoreCase(detail.type) ? issueId : detail.value, "UTF-8");
							}
						}
						accepted = CommonUtil.getXmlDocument(url).getElementsByTagName("success").getLength() > 0;
						if (accepted) {
							DesDBManager.saveIssuePurchasedStateRegisteredWithDESServer(issueId, true);
						}
					} catch (Exception e) {
						LogHelper.handleLog(Log.ERROR, TAG, "makeDESRequest(" + requestType + ") failed:" + e);
					}
				}
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(accepted ? 1 : 0);
				}
			}
		}.start();
	}
}
