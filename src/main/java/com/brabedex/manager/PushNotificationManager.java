/*
 * Sends the device's push registration id to the magazine server on a new thread, so the caller
 * never waits for the request. The caller gets nothing back: both the outcome and any failure are
 * only logged.
 */
package com.brabedex.manager;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.config.RequestURL;
import com.brabedex.db.AppIdDAO;
import com.brabedex.db.GeneralDAO;
import com.brabedex.log.LogHelper;

import java.net.URLEncoder;

/**
 * Sends the device's push registration id (ADM on the Amazon market, GCM otherwise) to the
 * magazine server, so that the server can send it push messages.
 */
public class PushNotificationManager {

	private static final String TAG = PushNotificationManager.class.getSimpleName();

	public static void registerPushRegistrationIdWithMagazineServer(final String regId) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The service name depends only on the market the build targets; every market
					// but the one checked gets "gcm".
					final String service = ConfigurationParams.MARKET.AMAZON.equals(ConfigurationParams.MARKET_TARGETTED) ? "adm" : "gcm";
					// The app id and regId are URL-encoded because they go into the query string;
					// the other values are inserted as they are.
					final String url = CommonUtil.formatMessage(
							"{0}/mobile.do?op=registerPush&appID={1}&service={2}&platform={3}&udid={4}&regId={5}",
							RequestURL.getServer(), URLEncoder.encode(AppIdDAO.getCurrentAppId("YOUR_APP_ID"), "UTF-8"), service,
							RequestURL.PLATFORM(GeneralDAO.getIsTablet()), CommonStateParams.macAddr, URLEncoder.encode(regId, "UTF-8"));
					// Registration counts as done when the reply holds at least one success
					// element; the flag is only logged.
					final boolean registered = CommonUtil.getXmlDocument(url).getElementsByTagName("success").getLength() > 0;
					LogHelper.handleLog(Log.DEBUG, TAG, "registerPushRegistrationIdWithMagazineServer(), registered:" + registered);
				} catch (Exception e) {
					LogHelper.handleLog(Log.ERROR, TAG, "registerPushRegistrationIdWithMagazineServer() failed:" + e);
				}
			}
		}.start();
	}
}
