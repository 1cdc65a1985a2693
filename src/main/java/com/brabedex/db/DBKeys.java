package com.brabedex.db;

/**
 * Keys of the values kept by InAppDBSaveManager. Transaction slots are per sku and 1-based index.
 */
public class DBKeys {

	public static final String APP_ID = "current_app_id";
	public static final String MCT_ACCESS_TOKEN = "mct_access_token";
	public static final String DES_SIGNED_IN = "des_user_signed_in";
	public static final String DES_SIGN_IN_INFO = "des_sign_in_info";
	public static final String DES_SUBSCRIPTION_START = "des_subscription_start";
	public static final String DES_SUBSCRIPTION_END = "des_subscription_end";

	public static String getKeyForSubscriptionDuration(String sku) {
		return "subscription_duration_months_" + sku;
	}

	public static String getKeyForPurchaseToken(String sku, int index) {
		return "subscription_purchase_token_" + sku + "_" + index;
	}

	public static String getKeyForSubscriptionTransactionStartTime(String sku, int index) {
		return "subscription_start_time_" + sku + "_" + index;
	}

	public static String getKeyForSubscriptionTransactionEndTime(String sku, int index) {
		return "subscription_end_time_" + sku + "_" + index;
	}

	public static String getKeyForIssueVersion(String issueId) {
		return "issue_version_" + issueId;
	}

	public static String getKeyForDesIssuePurchased(String issueId) {
		return "des_issue_purchased_registered_" + issueId;
	}

	public static String getKeyForDesIssueDownloaded(String issueId) {
		return "des_issue_downloaded_registered_" + issueId;
	}
}
