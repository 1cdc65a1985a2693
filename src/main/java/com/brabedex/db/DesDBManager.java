package com.brabedex.db;

/**
 * Stored state of the DES (digital entitlement) service: the reader's sign-in, the reader's DES
 * subscription (UNIX seconds) and the issue purchases that the DES server has registered.
 */
public class DesDBManager {

	public static boolean getIsUserSignedInToDES() {
		return InAppDBSaveManager.fetchBoolean(DBKeys.DES_SIGNED_IN);
	}

	/**
	 * @param testTimeStamp in seconds (UNIX_TIME)
	 * @return true if the time stamp is not later than the DES subscription's end
	 */
	public static boolean getIsDeviceCurrentTimeIsLesserThanSubscriptionEndTime(long testTimeStamp) {
		final long end = InAppDBSaveManager.fetchLong(DBKeys.DES_SUBSCRIPTION_END, 0L);
		return end > 0 && testTimeStamp <= end;
	}

	/**
	 * @param testTimeStamp in seconds (UNIX_TIME)
	 * @return true if the time stamp lies within the DES subscription, both ends included
	 */
	public static boolean getIsWithInAnySubscriptionTransactionTimeStamp(long testTimeStamp) {
		final long start = InAppDBSaveManager.fetchLong(DBKeys.DES_SUBSCRIPTION_START, 0L);
		return start > 0 && testTimeStamp >= start && getIsDeviceCurrentTimeIsLesserThanSubscriptionEndTime(testTimeStamp);
	}

	public static boolean getIsIssuePurchasedStateRegisteredWithDESServer(String issueId) {
		return InAppDBSaveManager.fetchBoolean(DBKeys.getKeyForDesIssuePurchased(issueId));
	}

	public static void saveIssuePurchasedStateRegisteredWithDESServer(String issueId, boolean isRegistered) {
		InAppDBSaveManager.saveBoolean(DBKeys.getKeyForDesIssuePurchased(issueId), isRegistered);
	}
}
