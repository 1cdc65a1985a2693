package com.brabedex.manager;

import android.util.Log;

import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.db.InAppDAO;
import com.brabedex.googleinappv3.Purchase;
import com.brabedex.log.LogHelper;
import com.brabedex.model.Issue;
import com.brabedex.model.MySubscriptionTransactionInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Turns the store's purchases into purchased issues.
 */
public class PostInAppPurchaseManager {

	private static final String TAG = PostInAppPurchaseManager.class.getSimpleName();

	/**
	 * A stored transaction of the subscription that has no dates yet starts now and ends after the
	 * subscription's duration in months (1 when the duration is not known).
	 */
	public static void processPurchaseInfoForSubscription(String subscriptionSku, String transactionId) {
		final ArrayList<MySubscriptionTransactionInfo> transactionList = InAppDAO.getAllTransactionsOfSubscriptionWithSku(subscriptionSku);
		if (transactionList == null || transactionId == null) {
			return;
		}
		for (MySubscriptionTransactionInfo transaction : transactionList) {
			if (transactionId.trim().equalsIgnoreCase(transaction.transactionId)
					&& transaction.startingTimeStamp == 0 && transaction.endingTimeStamp == 0) {
				final Calendar calendar = Calendar.getInstance();
				transaction.startingTimeStamp = calendar.getTimeInMillis();
				calendar.add(Calendar.MONTH, InAppDAO.getSubscriptionDurationInMonths(subscriptionSku, 1));
				transaction.endingTimeStamp = calendar.getTimeInMillis();
				LogHelper.handleLog(Log.DEBUG, TAG, "processPurchaseInfoForSubscription(), dated:" + transaction);
				InAppDAO.saveSubscriptionTransactionInfo(transaction);
			}
		}
	}

	/**
	 * Marks each available issue published within a subscription as purchased.
	 */
	public static void updateIssueDataManagerOnSubscriptionPurchase() {
		if (CommonStateParams.mag == null) {
			return;
		}
		for (Issue issue : CommonStateParams.mag.issues.vIssue) {
			if (!CommonUtil.isEmptyString(issue.purchaseid) && InAppDAO.getIsWithInAnySubscriptionTransactionTimeStamp(issue.date)) {
				InAppDAO.setIssueSkuAsPurchased(issue.purchaseid, true);
			}
		}
	}

	/**
	 * Marks an issue that the Google Play inventory holds as purchased; null means not owned.
	 */
	public static void processPurchaseInfoForEntitlementGoogleInApp(Purchase purchase) {
		if (purchase != null) {
			InAppDAO.setIssueSkuAsPurchased(purchase.getSku(), true);
		}
	}
}
