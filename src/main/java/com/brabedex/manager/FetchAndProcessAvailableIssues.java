package com.brabedex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.AppIdDAO;
import com.brabedex.db.GeneralDAO;
import com.brabedex.db.InAppDAO;
import com.brabedex.log.LogHelper;
import com.brabedex.model.Issue;
import com.brabedex.model.Issues;
import com.brabedex.model.Mag;
import com.jalnotra.magMaker.BaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the available issues of an app from the magazine server and keeps them in
 * CommonStateParams.mag, with the app's subscriptions in InAppDAO.
 */
public class FetchAndProcessAvailableIssues implements Runnable {

	private static final String TAG = FetchAndProcessAvailableIssues.class.getSimpleName();

	private final String mAppId;
	private final Handler mHandlerForAppSignIn;
	private final Handler mHandlerForProgressbarLibTop;
	private final BaseActivity.IGetIssueAvailableService mIGetIssueAvailableService;
	private final IAvailablesIssueProcessingCallback mCallback;

	public FetchAndProcessAvailableIssues(Context context, String appId, Handler handlerForAppSignIn,
			Handler handlerForProgressbarLibTop, BaseActivity.IGetIssueAvailableService iGetIssueAvailableService,
			IAvailablesIssueProcessingCallback callback) {
		mAppId = appId;
		mHandlerForAppSignIn = handlerForAppSignIn;
		mHandlerForProgressbarLibTop = handlerForProgressbarLibTop;
		mIGetIssueAvailableService = iGetIssueAvailableService;
		mCallback = callback;
	}

	@Override
	public void run() {
		sendMessage(mHandlerForProgressbarLibTop, BaseActivity.MSG_LIB_TOP_PB_SHOW);
		try {
			final Element mag = CommonUtil.getXmlDocument(CommonUtil.formatMessage(
					"{0}/mobile.do?op=getIssues&appID={1}&platform={2}&udid={3}", RequestURL.getServer(),
					URLEncoder.encode(mAppId, "UTF-8"), RequestURL.PLATFORM(GeneralDAO.getIsTablet()), CommonStateParams.macAddr))
					.getDocumentElement();
			final String status = mag.getAttribute("status");
			LogHelper.handleLog(Log.DEBUG, TAG, "run(), appId:" + mAppId + ",status:" + status);
			if ("INVALID_APPID".equals(status)) {
				sendMessage(mHandlerForAppSignIn, BaseActivity.MSG_INVALID_APPID_FOR_APP_SETTING_SIGNIN);
			} else if (!"OK".equals(status)) {
				mIGetIssueAvailableService.showServerMaintenanceAlert();
			} else {
				processAvailableIssues(mag);
				AppIdDAO.setCurrentAppId(mAppId);
				sendMessage(mHandlerForAppSignIn, BaseActivity.MSG_ON_SUCCESSFUL_APP_SIGNIN);
				sendMessage(mHandlerForAppSignIn, BaseActivity.MSG_HIDE_APP_SETTING_SIGNIN_VIEW);
				mIGetIssueAvailableService.refreshAvailableIssueUI();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mCallback.onProcessingAvailablesIssues();
					}
				});
			}
		} catch (Exception e) {
			LogHelper.handleLog(Log.ERROR, TAG, "run(), the server can't be reached:" + e);
			mIGetIssueAvailableService.showServerMaintenanceAlert();
		}
		sendMessage(mHandlerForProgressbarLibTop, BaseActivity.MSG_LIB_TOP_PB_DISMISS);
	}

	private void processAvailableIssues(Element mag) {
		final Mag availableIssues = new Mag();
		availableIssues.issues = new Issues();
		final NodeList issues = mag.getElementsByTagName("issue");
		for (int i = 0; i < issues.getLength(); i++) {
			final Element element = (Element) issues.item(i);
			final Issue issue = new Issue();
			issue.id = element.getAttribute("id");
			issue.purchaseid = element.getAttribute("purchaseid");
			issue.title = element.getAttribute("title");
			issue.date = Long.parseLong(element.getAttribute("date"));
			issue.version = element.getAttribute("version");
			availableIssues.issues.vIssue.add(issue);
		}
		final NodeList subscriptions = mag.getElementsByTagName("subscription");
		final ArrayList<String> subscriptionPurchaseIds = new ArrayList<String>();
		for (int i = 0; i < subscriptions.getLength(); i++) {
			final Element element = (Element) subscriptions.item(i);
			subscriptionPurchaseIds.add(element.getAttribute("purchaseid"));
			InAppDAO.setSubscriptionDurationInMonths(element.getAttribute("purchaseid"),
					CommonUtil.getIntSafely(element.getAttribute("months")));
		}
		InAppDAO.setSubscriptionPurchaseIds(subscriptionPurchaseIds);
		InAppDAO.setMaxSubsriptionsAvailable(subscriptionPurchaseIds.size());
		CommonStateParams.mag = availableIssues;
	}

	private static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Told when the available issues have been processed.
	 */
	public interface IAvailablesIssueProcessingCallback {

		public void onProcessingAvailablesIssues();
	}
}
