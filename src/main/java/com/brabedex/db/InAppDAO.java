/*
 * Keeps in-app purchase and subscription state as flat key/value entries through
 * InAppDBSaveManager: device and store user settings, per-issue purchase flags, a 1-based list of
 * subscription purchase ids with its count, and, for each subscription SKU, a transaction count
 * plus 1-based slots holding a transaction id, a start time and an end time. Readers rebuild lists
 * by walking slots 1 to the stored count, so each count must agree with its slots. The activity
 * checks walk every stored subscription id and its transactions. They compare a seconds timestamp
 * with stored times divided by 1000, and fall back to DesDBManager only when no local transaction
 * matches and the user is signed in there.
 */
package com.brabedex.db;

import com.brabedex.common.CommonUtil;
import com.brabedex.log.LogHelper;
import com.brabedex.model.MySubscriptionTransactionInfo;

import java.util.ArrayList;

public class InAppDAO {
	
	private final static String TAG = InAppDAO.class.getSimpleName();
	
	public static void setCurrentDeviceManufacturerIsAmazon(Boolean isAmazonManufacturer){
		InAppDBSaveManager.saveBoolean("IS_MANUFACTURER_IS_AMAZON", isAmazonManufacturer);
	}
	
	public static Boolean getIsCurrentDeviceManufacturerIsAmazon(){
		// Uses the one-argument fetchBoolean, so the result when nothing was saved is whatever
		// that overload returns, unlike getIsIssueSkuPurchased, which passes an explicit false.
		return InAppDBSaveManager.fetchBoolean("IS_MANUFACTURER_IS_AMAZON");
	}
	
	
	public static void setCurrentAppstoreUserId (String userId){
		InAppDBSaveManager.saveString("CURRENT_APPSTORE_USER_ID", userId);
	}
	
	public static String getCurrentAppstoreUserId(){
		// Returns null when no user id has been stored.
		return InAppDBSaveManager.fetchString("CURRENT_APPSTORE_USER_ID", null);
	}
	
	public static void setIssueSkuAsPurchased(String issueSku, Boolean isPurchased){
		// The SKU is appended to the key as is; a null SKU is concatenated as the text "null" and
		// shares that one key.
		InAppDBSaveManager.saveBoolean("is_purchased_issue_"+issueSku, isPurchased);
	}
	
	public static Boolean getIsIssueSkuPurchased(String issueSku){
		return InAppDBSaveManager.fetchBoolean("is_purchased_issue_"+issueSku, false /*Default - false*/);
	}
	
	public static int getMaxSubsriptionsAvailable(){
		// A default of 0 makes getSubscriptionPurchaseIds return null rather than an empty list.
		return InAppDBSaveManager.fetchInt("max_no_of_subscriptions", 0);
	}
	
	public static void setMaxSubsriptionsAvailable(int maxAvailableSubscription){
		InAppDBSaveManager.saveInt("max_no_of_subscriptions", maxAvailableSubscription);
	}
	
	/**
	 * Reads slots subscription_1 to subscription_N, where N is the stored maximum; with N = 2 it
	 * returns the values of subscription_1 and subscription_2 in that order. The list is created
	 * only inside the loop, so N of zero or less yields null, and a slot never written yields a
	 * null entry.
	 */
	public static ArrayList<String> getSubscriptionPurchaseIds(){
		ArrayList<String> subscriptionPurchaseIdList = null;
		final int MAX_SUBSCRIPTIONS = getMaxSubsriptionsAvailable();
		for (int i = 1; i <= MAX_SUBSCRIPTIONS; i++) {
			if(subscriptionPurchaseIdList == null ){
				subscriptionPurchaseIdList = new ArrayList<String>();
			}
			subscriptionPurchaseIdList.add(InAppDBSaveManager.fetchString("subscription_"+i, null));
		}
		return subscriptionPurchaseIdList;
	}
	
	public static void setSubscriptionPurchaseIds(ArrayList<String> subscriptionPurchaseIdList){
		// Only slots 1 to size are written and the stored maximum is left unchanged, so
		// setMaxSubsriptionsAvailable must also be called for getSubscriptionPurchaseIds to read
		// the new count; a null list writes nothing.
		final int MAX_SUBSCRIPTIONS = (subscriptionPurchaseIdList == null) ? 0:subscriptionPurchaseIdList.size();
		for (int i = 1; i <= MAX_SUBSCRIPTIONS; i++) {
			InAppDBSaveManager.saveString("subscription_"+i, subscriptionPurchaseIdList.get(i-1));
		}
	}
	
	public static void setSubscriptionDurationInMonths(String subscriptionPurchaseId, int subscriptionDurationInMonths){
		// An empty id is ignored without saving anything.
		if(!CommonUtil.isEmptyString(subscriptionPurchaseId)){
			InAppDBSaveManager.saveInt(DBKeys.getKeyForSubscriptionDuration(subscriptionPurchaseId), subscriptionDurationInMonths);
		}
	}
	
	public static int getSubscriptionDurationInMonths(String subscriptionPurchaseId, int defValue){
		// An empty id returns defValue without touching storage.
		if(!CommonUtil.isEmptyString(subscriptionPurchaseId)){
			return InAppDBSaveManager.fetchInt(DBKeys.getKeyForSubscriptionDuration(subscriptionPurchaseId), defValue);
		}else{
			return defValue;
		}
	}
	
	public final static void saveTotalNoOfTransactionsOfSubscription(final String subscriptionSku, final int totalNoOfTransactions){
		InAppDBSaveManager.saveInt("total_transactions_of_subscription_"+subscriptionSku, totalNoOfTransactions);
	}
	
	public final static int getTotalNoOfTransactionsOfSubscription(final String subscriptionSku){
		// Defaults to 0, which getAllTransactionsOfSubscriptionWithSku treats as no transactions.
		return InAppDBSaveManager.fetchInt("total_transactions_of_subscription_"+subscriptionSku, 0);
	}
	
	public final static void saveSubscriptionTransactionInfo(final MySubscriptionTransactionInfo transactionInfo){
		// Nothing is saved when the info, its SKU or its transaction id is null or empty. The
		// caller's object is changed in place, since its transactionId is replaced by the
		// normalized form.
		LogHelper.handleLog( 3, TAG, "saveSubscriptionTransactionInfo():"+transactionInfo);
		if(transactionInfo != null && !CommonUtil.isEmptyString(transactionInfo.subscriptionSku) && !CommonUtil.isEmptyString(transactionInfo.transactionId)){
			//Remove surrounding whitespace and any line feeds / carriage returns / tabs from the transaction id
			transactionInfo.transactionId = transactionInfo.transactionId.trim();
			LogHelper.handleLog( 3, TAG, "TransactionId Length-I:"+transactionInfo.transactionId.length());
			// Strips these characters anywhere in the id, not just at the ends, so ids that differ
			// only by embedded line breaks or tabs map to the same stored value.
			transactionInfo.transactionId = transactionInfo.transactionId.replace(/*Line feed*/"\n", "").replace(/*Carriage return*/"\r", "").replace(/*Tab*/"\t", "");
			LogHelper.handleLog( 3, TAG, "TransactionId Length-II After removing new line/line feed/tabs:"+transactionInfo.transactionId.length());
			ArrayList<MySubscriptionTransactionInfo> transactionList = getAllTransactionsOfSubscriptionWithSku(transactionInfo.subscriptionSku);
			if(transactionList == null){
				transactionList = new ArrayList<MySubscriptionTransactionInfo>();
			}
			//Before Adding to database, look for this transactionId is already there.If already there simply update the index/transaction 
			final int indexToUpdate = getIndexOfTransactionIdIfAlreadyExistInDB(transactionInfo);
			LogHelper.handleLog( 3, TAG, "saveSubscriptionTransactionInfo(),indexToUpdate:"+indexToUpdate);
			// The index is already 1-based and matches the slot keys. A match overwrites only that
			// slot's three values and leaves the transaction count as it was.
			if(indexToUpdate >= 0){
				InAppDBSaveManager.saveString(DBKeys.getKeyForPurchaseToken(transactionInfo.subscriptionSku, indexToUpdate), transactionInfo.transactionId);
				InAppDBSaveManager.saveLong(DBKeys.getKeyForSubscriptionTransactionStartTime(transactionInfo.subscriptionSku, indexToUpdate), transactionInfo.startingTimeStamp);
				InAppDBSaveManager.saveLong(DBKeys.getKeyForSubscriptionTransactionEndTime(transactionInfo.subscriptionSku, indexToUpdate), transactionInfo.endingTimeStamp);
			}else{
				transactionList.add(transactionInfo);
				// The new count is saved before the slots are written. Every slot from 1 to the
				// new size is rewritten, so with 2 stored transactions a new id sets the count to
				// 3 and writes slots 1, 2 and 3.
				saveTotalNoOfTransactionsOfSubscription(transactionInfo.subscriptionSku, transactionList.size());
				for (int index = 1; index <= transactionList.size(); index++) {
					MySubscriptionTransactionInfo transaction = transactionList.get(index-1);
					InAppDBSaveManager.saveString(DBKeys.getKeyForPurchaseToken(transaction.subscriptionSku, index), transaction.transactionId);
					InAppDBSaveManager.saveLong(DBKeys.getKeyForSubscriptionTransactionStartTime(transaction.subscriptionSku, index), transaction.startingTimeStamp);
					InAppDBSaveManager.saveLong(DBKeys.getKeyForSubscriptionTransactionEndTime(transaction.subscriptionSku, index), transaction.endingTimeStamp);
				}
			}
		}
	}
	
	public final static boolean getIsTransactionIdAlreadyExistInDB(final MySubscriptionTransactionInfo transaction){
		// Comparison is case-insensitive on SKU and id, and the probe id is used as given, without
		// the trimming and stripping that saveSubscriptionTransactionInfo applies.
		final ArrayList<MySubscriptionTransactionInfo> transactionList = getAllTransactionsOfSubscriptionWithSku(transaction.subscriptionSku);
		if(transactionList != null && transactionList.size() >= 1){
			for (MySubscriptionTransactionInfo dbTransaction : transactionList) {
				if(dbTransaction.subscriptionSku.equalsIgnoreCase(transaction.subscriptionSku) &&
						dbTransaction.transactionId.equalsIgnoreCase(transaction.transactionId)){
					return true;
				}
			}
		}
		return false;
	}
	
	public final static int getIndexOfTransactionIdIfAlreadyExistInDB(final MySubscriptionTransactionInfo transaction){
		LogHelper.handleLog( 3, TAG, "getIndexOfTransactionIdIfAlreadyExistInDB():"+transaction);
		// Returns the 1-based slot of the first case-insensitive match of SKU and id, so a match
		// at list position 0 returns 1. It returns -1 when nothing matches or the SKU has no
		// stored transactions.
		final ArrayList<MySubscriptionTransactionInfo> transactionList = getAllTransactionsOfSubscriptionWithSku(transaction.subscriptionSku);
		if(transactionList != null && transactionList.size() >= 1){
			final int MAX_LIST_SIZE = transactionList.size();
			for (int index = 0; index < MAX_LIST_SIZE ; index++) {
				final MySubscriptionTransactionInfo dbTransaction = transactionList.get(index);
				if(dbTransaction != null && dbTransaction.subscriptionSku.equalsIgnoreCase(transaction.subscriptionSku) && dbTransaction.transactionId.equalsIgnoreCase(transaction.transactionId)){
					return index+1; //Stored transaction indices are 1-based
				}
		    }
		}
		return -1;//Transaction Id not found
	}
	
	public final static ArrayList<MySubscriptionTransactionInfo> getAllTransactionsOfSubscriptionWithSku(final String subscriptionSku){
		LogHelper.handleLog( 3, TAG, "getAllTransactionsOfSubscriptionWithSku():"+subscriptionSku );
		// Returns null for an empty SKU or a stored count of 0. Otherwise it builds one entry per
		// slot from 1 to the count, with a null id for an unwritten slot and 0 for unwritten
		// times.
		if(!CommonUtil.isEmptyString(subscriptionSku)){
			final int MAX_TRANS = getTotalNoOfTransactionsOfSubscription(subscriptionSku);
			if(MAX_TRANS > 0){
				ArrayList<MySubscriptionTransactionInfo> list = new ArrayList<MySubscriptionTransactionInfo>();
				for (int index = 1; index <= MAX_TRANS; index++) {
					final MySubscriptionTransactionInfo transaction = new MySubscriptionTransactionInfo();
					transaction.subscriptionSku = subscriptionSku;
					transaction.transactionId = InAppDBSaveManager.fetchString(DBKeys.getKeyForPurchaseToken(subscriptionSku, index), null);
					transaction.startingTimeStamp = InAppDBSaveManager.fetchLong(DBKeys.getKeyForSubscriptionTransactionStartTime(subscriptionSku, index), 0L);
					transaction.endingTimeStamp = InAppDBSaveManager.fetchLong(DBKeys.getKeyForSubscriptionTransactionEndTime(subscriptionSku, index), 0L);
					list.add(transaction);
				}
				return list;
			}
		}
		return null;
	}
	
	public static boolean getIsSubscriptionPurchaseId(String purchaseId){
		// A null or empty stored id list gives false. Matching is case-insensitive, and purchaseId
		// must not be null because equalsIgnoreCase is called on it.
		boolean isSubscriptionPurchaseId  = Boolean.FALSE;
		final ArrayList<String> subscriptionPurchaseIdList = getSubscriptionPurchaseIds();
		if(subscriptionPurchaseIdList != null && subscriptionPurchaseIdList.size() > 0){
			for (String subscriptionPurchaseId : subscriptionPurchaseIdList) {
				if(purchaseId.equalsIgnoreCase(subscriptionPurchaseId)){
					isSubscriptionPurchaseId  = Boolean.TRUE;
					break;
				}
			}
		}
		return isSubscriptionPurchaseId;
	}
	
	/**
	 * Returns true if device current time shows any of our subscriptions (purchased in inapp billing) is active or not.
	 * Along with local subscriptions, DES is consulted for remote subscriptions when the user is signed in to it.
	 * @return true if any subscription is active now
	 */
	public static boolean getIsAnySubscriptionActiveNow(){
		LogHelper.handleLog( 3, TAG, "getIsAnySubscriptionActiveNow()");
		// Converts the current time in milliseconds to whole seconds for comparison with stored
		// end times.
		return getIsDeviceCurrentTimeIsLesserThanSubscriptionEndTime(System.currentTimeMillis()/1000L);
	}
	
	/**
	 * We are looking for the test time stamp being not later than any subscription transaction end timestamp
	 * @param testTimeStamp in seconds(UNIX_TIME)
	 * @return true if the time stamp is not later than any subscription end time
	 */
	private static boolean getIsDeviceCurrentTimeIsLesserThanSubscriptionEndTime(long testTimeStamp){
		// Only the end time bounds the check; the start time must merely be positive. Stored times
		// are divided by 1000 with truncation, so an end of 1,500,999 ms becomes 1500 s, and a
		// test time of 1500 returns true while 1501 does not.
		LogHelper.handleLog( 3, TAG, "getIsWithInAnySubscriptionTransactionTimeStamp(),testTimeStamp:"+testTimeStamp);
		final ArrayList<String> subscriptionSkuList = getSubscriptionPurchaseIds();
		// With no stored subscription ids this branch is skipped, so DES is not consulted and the
		// result is false.
		if(subscriptionSkuList != null){
			for (String subscriptionSku : subscriptionSkuList) {
				final ArrayList<MySubscriptionTransactionInfo> transactionList = getAllTransactionsOfSubscriptionWithSku(subscriptionSku);
				LogHelper.handleLog( 3, TAG, "transactionList:"+transactionList);
				if(transactionList != null){
					//Only transactions with non zero start and end time stamps are considered
					for (MySubscriptionTransactionInfo transactionInfo : transactionList) {
						LogHelper.handleLog( 3, TAG, "For purchaseToken:"+transactionInfo.transactionId+",startTime:"+transactionInfo.startingTimeStamp+",endTime:"+transactionInfo.endingTimeStamp);
						if(transactionInfo.endingTimeStamp > 0 && transactionInfo.startingTimeStamp > 0){
							final long endTimeStamp = transactionInfo.endingTimeStamp/1000;//Division by 1000 to make it in seconds(UNIX_TIME)
							if(testTimeStamp <= endTimeStamp){
								LogHelper.handleLog( 3, TAG, "Time stamp falls b/w inapp- subscription timestamp,Returning true");
								return true;
							}
						}
					}
					
				}
			}
			LogHelper.handleLog( 3, TAG, "Time stamp doesn't falls b/w inapp-subscription timestamp,Checking DES now");
			//No active in-app subscription found, fall back to DES
			if(DesDBManager.getIsUserSignedInToDES()){
				// Reached only after no local transaction matched; the DES result is returned as
				// is.
				return DesDBManager.getIsDeviceCurrentTimeIsLesserThanSubscriptionEndTime(testTimeStamp);
			}else{
				LogHelper.handleLog( 3, TAG, "Time stamp doesn't falls b/w Any subscription timestamp,Returning false");
			}
		}else{
			LogHelper.handleLog( 3, TAG, "getIsWithInAnySubscriptionTransactionTimeStamp(), Returning flase");
		}
		return false;
	}
	
	/**
	 * We are looking for the device current time is in between subscription transaction start and end timestamp
	 * @param testTimeStamp in seconds(UNIX_TIME)
	 * @return true if the time stamp lies within any subscription transaction
	 */
	public static boolean getIsWithInAnySubscriptionTransactionTimeStamp(long testTimeStamp){
		// Both bounds are inclusive after converting stored milliseconds to seconds. With a start
		// of 1,000,000 ms and an end of 2,000,000 ms, test times 1000 and 2000 return true, while
		// 999 and 2001 do not match that transaction.
		LogHelper.handleLog( 3, TAG, "getIsWithInAnySubscriptionTransactionTimeStamp(),testTimeStamp:"+testTimeStamp);
		final ArrayList<String> subscriptionSkuList = getSubscriptionPurchaseIds();
		if(subscriptionSkuList != null){
			for (String subscriptionSku : subscriptionSkuList) {
				final ArrayList<MySubscriptionTransactionInfo> transactionList = getAllTransactionsOfSubscriptionWithSku(subscriptionSku);
				LogHelper.handleLog( 3, TAG, "transactionList:"+transactionList);
				if(transactionList != null){
					//Only transactions with non zero start and end time stamps are considered
					for (MySubscriptionTransactionInfo transactionInfo : transactionList) {
						LogHelper.handleLog( 3, TAG, "For purchaseToken:"+transactionInfo.transactionId+",startTime:"+transactionInfo.startingTimeStamp+",endTime:"+transactionInfo.endingTimeStamp);
						if(transactionInfo.endingTimeStamp > 0 && transactionInfo.startingTimeStamp > 0){
							final long startTimeStamp = transactionInfo.startingTimeStamp/1000;//Division by 1000 to make it in seconds(UNIX_TIME)
							final long endTimeStamp = transactionInfo.endingTimeStamp/1000;//Division by 1000 to make it in seconds(UNIX_TIME)
							if(testTimeStamp >= startTimeStamp && testTimeStamp <= endTimeStamp){
								return true;
							}
						}
					}
					
				}
			}
			// As in the end-time check, DES is asked only when a subscription id list exists and
			// no local transaction matched.
			return (DesDBManager.getIsUserSignedInToDES() ? DesDBManager.getIsWithInAnySubscriptionTransactionTimeStamp(testTimeStamp) : false);
		}
		return false;
	}

}
