/*
 * Sets up push registration, runs available-issue fetching on a four-thread pool, and restores and
 * records in-app purchases through Amazon's PurchasingManager or Google Play's IabHelper, choosing
 * the store by ConfigurationParams.MARKET_TARGETTED. A fetch submitted through
 * fetchAndProcessAvailableIssuesWith gets this activity as its processing callback, and
 * onProcessingAvailablesIssues starts the restore. On Google Play the path is: helper setup, then
 * an inventory query, then a background restore task, then updateOnRestore, which ends in
 * refreshAvailableIssueUI. The executor only exists once onCreate has run, and the
 * IGetIssueAvailableService listener is used without null checks, so both must be in place before
 * fetches or purchase callbacks run.
 */
package com.jalnotra.magMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.brabedex.common.CommonUtil;
import com.brabedex.config.CommonStateParams;
import com.brabedex.config.ConfigurationParams;
import com.brabedex.db.AppIdDAO;
import com.brabedex.db.DesDBManager;
import com.brabedex.db.InAppDAO;
import com.brabedex.externalapi.InAppPurchaseObserver;
import com.brabedex.googleinappv3.IabHelper;
import com.brabedex.googleinappv3.IabResult;
import com.brabedex.googleinappv3.Inventory;
import com.brabedex.googleinappv3.Purchase;
import com.brabedex.log.LogHelper;
import com.brabedex.manager.DESRequestResponseManager;
import com.brabedex.manager.FetchAndProcessAvailableIssues;
import com.brabedex.manager.PostInAppPurchaseManager;
import com.brabedex.manager.PushNotificationManager;
import com.brabedex.model.Issue;
import com.brabedex.model.MySubscriptionTransactionInfo;
import com.google.android.gcm.GCMRegistrar;
import com.magmakeredition.cocinaaldia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementing IAvailablesIssueProcessingCallback lets the issue-fetching task hand control back
 * to this activity through onProcessingAvailablesIssues.
 */
public class BaseActivity extends Activity implements
		FetchAndProcessAvailableIssues.IAvailablesIssueProcessingCallback {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Set by subclasses through setHomeActivityCallbackListener. It receives every UI update from
	 * the restore, purchase and inventory paths and is dereferenced there without a null check.
	 */
	private IGetIssueAvailableService mIGetIssueAvailableService;
	/**
	 * Created in onCreate and shut down in onDestroy. Once it has been shut down, further execute
	 * calls are rejected by the executor instead of being queued.
	 */
	private ExecutorService mExecutorService;
	public static final int MSG_HIDE_APP_SETTING_SIGNIN_VIEW = 0;
	public static final int MSG_INVALID_APPID_FOR_APP_SETTING_SIGNIN = 1;
	public static final int MSG_ON_SUCCESSFUL_APP_SIGNIN = 2;
	public static final int MSG_LIB_TOP_PB_SHOW = 3;
	public static final int MSG_LIB_TOP_PB_DISMISS = 4;

	// Used for Google Play in-app transactions
	public static IabHelper mHelper;
	/**
	 * Static, so one flag is shared by every BaseActivity instance. onResume sets it to true and
	 * onPause sets it back to false.
	 */
	public static boolean mInForeground = false;

	/**
	 * Serves as the SharedPreferences file name in getSharedPreferencesForCurrentUser. It stays
	 * null until setCurrentUser is called.
	 */
	private String currentUser;
	/**
	 * Read in updateOnRestore's completion step to decide whether to show the restore-success
	 * toast. That step resets it to false, and so does a failed IabHelper setup.
	 */
	protected static boolean isClickedOnRestoreTransactioin = false;

	public Map<String, String> requestIds = new HashMap<String, String>();

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Four worker threads, so up to four fetch tasks submitted through
		// fetchAndProcessAvailableIssuesWith can run at once. Any further tasks wait in the queue.
		mExecutorService = Executors.newFixedThreadPool(4);
	}

	protected void initPushNotificationRegistration(){
		// ADM is used only for the Amazon market; every other market registers with GCM.
		if (ConfigurationParams.MARKET.AMAZON
				.equals(ConfigurationParams.MARKET_TARGETTED)) {
			initADM();
		} else {
			initGCM();
		}
	}
	/**
	 * Only the callback is kept; it is the target for the UI updates made by the fetch, restore
	 * and purchase code.
	 */
	protected void setHomeActivityCallbackListener(
			final Context context,
			final IGetIssueAvailableService iGetIssueAvailableService) {
		mIGetIssueAvailableService = iGetIssueAvailableService;
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();

		LogHelper.handleLog(Log.DEBUG, TAG, "onStop()");
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();

		LogHelper.handleLog(Log.DEBUG, TAG, "onPause()");
		mInForeground = false;
	}

	protected class MyMessageUpdateReceiver extends BroadcastReceiver {

		/** {@inheritDoc} */
		@Override
		public void onReceive(final Context context, final Intent intent) {

			// Expects the broadcast to carry extras. The string stored under "message" becomes the
			// body of the dialog.
			final String newMessage = intent.getExtras().getString("message");
			LogHelper
					.handleLog(
							Log.DEBUG,
							TAG,
							"MyMessageUpdateReceiver.onReceive(), received message via push notifications, message:"
									+ newMessage);
			// show an alert dialog; on "Yes" the available issues are
			// fetched again
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog cannot be cancelled and has only a "Yes" button, so the user can leave it
			// only by pressing "Yes", which triggers a fresh fetch of the available issues.
			builder.setMessage(newMessage)
					.setTitle(
							BaseActivity.this.getResources().getString(
									R.string.notification_text))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {

									// If no app id is stored yet, a default one is saved first, so
									// that the fetch below runs with a stored id.
									if (CommonUtil.isEmptyString(AppIdDAO
											.getCurrentAppId(null))) {
										AppIdDAO.setCurrentAppId("YOUR_APP_ID");
									}

									// Neither a sign-in handler nor a progress-bar handler is
									// passed for this push-triggered refresh.
									fetchAndProcessAvailableIssuesWith(
											AppIdDAO.getCurrentAppId("YOUR_APP_ID"),
											null,
											null);
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.handleLog(Log.DEBUG, TAG, "onResume()");
		mInForeground = true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		LogHelper.handleLog(Log.DEBUG, TAG, "onStart()");
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// shutdown lets tasks already queued finish but accepts no new ones. It is done before the
		// superclass teardown.
		mExecutorService.shutdown();
		super.onDestroy();
	}

	private void initGCM() {
		checkNotNull("YOUR_SENDER_ID", "SENDER_ID");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(getApplicationContext());

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(getApplicationContext());

		// GCMRegistrar returns an empty string when the device is not registered. In that case an
		// asynchronous registration is started; otherwise the stored id is sent to the magazine
		// server straight away.
		final String regId = GCMRegistrar
				.getRegistrationId(getApplicationContext());
		LogHelper.handleLog(Log.DEBUG, TAG, "regId:" + regId);

		if (regId.equals("")) {
			GCMRegistrar.register(getApplicationContext(),
					"YOUR_SENDER_ID");
		} else {
			// Device is already registered on GCM
			PushNotificationManager
					.registerPushRegistrationIdWithMagazineServer(regId);
		}
	}

	/**
	 * Ensures a value is not null.
	 * 
	 * @param value
	 * @param name
	 * @throws NullPointerException
	 *             if {@code value} is {@code null}.
	 */
	private void checkNotNull(final Object value, final String name) {
		// The NullPointerException message is built from the error_config string resource with the
		// parameter name filled in.
		if (value == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	private void initADM() {

		final ADM adm = new ADM(this);
		// Starts as false, so an exception thrown by isSupported leaves ADM treated as
		// unsupported.
		boolean isAdmSupported = false;
		try {
			isAdmSupported = adm.isSupported();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (isAdmSupported) {
			LogHelper.handleLog(Log.DEBUG, TAG,
					"initADM(), ADM is supported!" + ",ADM registratonId:"
							+ adm.getRegistrationId());

			// A null id means the device is not yet registered. startRegister works
			// asynchronously, and the new id arrives in ADMMessageService.onRegistered, which
			// passes it on to the magazine server.
			if (adm.getRegistrationId() == null) {

				adm.startRegister();

			} else {
				// Already registered with ADM

				PushNotificationManager
						.registerPushRegistrationIdWithMagazineServer(adm
								.getRegistrationId());

			}
		} else {
			// TODO: Gracefully disable ADM functions
			LogHelper.handleLog(Log.ERROR, TAG,
					"initADM(), ADM is not supported!");
		}
	}

	protected void fetchAndProcessAvailableIssuesWith(final String appId,
			final Handler handlerForAppSignIn,
			final Handler handlerForProgressbarLibTop) {

		// Runs the fetch on the pool rather than on the calling thread. This activity is passed
		// both as the context and as the processing callback.
		mExecutorService.execute(new FetchAndProcessAvailableIssues(this,
				appId, handlerForAppSignIn, handlerForProgressbarLibTop,
				mIGetIssueAvailableService, this));
	}

	protected void initInAppRestoreTransactions(final Context contxt) {
		LogHelper.handleLog(Log.INFO, TAG, "initInAppRestoreTransactions()");

		if (ConfigurationParams.MARKET.AMAZON
				.equals(ConfigurationParams.MARKET_TARGETTED)) {
			/**
			 * Requests the id of the currently signed in Amazon user; the
			 * answer is delivered to the registered InAppPurchaseObserver
			 */
			LogHelper.handleLog(Log.DEBUG, TAG,
					"PurchasingManager.initiateGetUserIdRequest()");
			// The answer is delivered to the observer registered with PurchasingManager, so
			// initializeAmazonInAppPurchase has to have run before this call.
			PurchasingManager.initiateGetUserIdRequest();
		} else {
			LogHelper.handleLog(Log.DEBUG, TAG, "Creating IAB helper.");

			/* The app's public key from the Google Play developer console. */
			final String ecodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

			// Each call replaces the shared static helper, so the setup and the inventory query
			// below work on this new instance.
			mHelper = new IabHelper(contxt, ecodedPublicKey);

			/**
			 * Below will initialize the connection with Google Store
			 */
			LogHelper.handleLog(Log.DEBUG, TAG, "Starting setup.");
			try {
				// Setup finishes asynchronously. On failure the response code goes to
				// complainInAppProblems and the chain stops there; on success the inventory query
				// is started with mRestoreInventoryCallbackListener.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(final IabResult result) {
						LogHelper.handleLog(Log.DEBUG, TAG, "Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							LogHelper.handleLog(Log.DEBUG, TAG,
									"Problem setting up in-app billing: "
											+ result);
							mIGetIssueAvailableService
									.complainInAppProblems(result.getResponse());
							return;
						}

						// IAB is fully set up. Now, let's get an inventory of
						// stuff we own.
						LogHelper
								.handleLog(Log.DEBUG, TAG,
										"Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mRestoreInventoryCallbackListener);
					}

				});
			} catch (IllegalStateException e) {
				// If startSetup throws IllegalStateException, the restore flag is reset, so no
				// success toast is shown for this attempt.
				isClickedOnRestoreTransactioin = false;
			}
		}
	}

	/**
	 * Created when the activity instance is constructed. Its callback relies on
	 * mIGetIssueAvailableService having been set by the time the query finishes.
	 */
	IabHelper.QueryInventoryFinishedListener mRestoreInventoryCallbackListener = new IabHelper.QueryInventoryFinishedListener() {

		/**
		 * This method is called when the inventory query has finished,
		 * successfully or not. On success the owned purchases are restored.
		 *
		 * @param result
		 * @param inventory
		 */
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogHelper.handleLog(Log.DEBUG, TAG, "Query inventory finished.");

			if (result.isFailure()) {
				LogHelper.handleLog(Log.DEBUG, TAG, "Failed to query inventory: " + result);
				mIGetIssueAvailableService.complainInAppProblems(result.getResponse());
				return;
			} else {
				LogHelper.handleLog(Log.DEBUG, TAG, "Query inventory was successful.");

				// The restore work is handed to a background task so that the database calls stay
				// off the calling thread.
				new MyAsyncTaskPostGoogleInAppRestoreProcessManager()
					.execute(inventory);
			}
		}
	};

	/**
	 * One preferences file per store user, named by currentUser. update reads the Amazon
	 * purchase-status flags from it.
	 */
	public SharedPreferences getSharedPreferencesForCurrentUser() {
		SharedPreferences settings = getSharedPreferences(currentUser, Context.MODE_PRIVATE);
		return settings;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		// The user id is stored through InAppDAO before the field is updated.
		InAppDAO.setCurrentAppstoreUserId(currentUser);
		this.currentUser = currentUser;
	}

	protected void initializeAmazonInAppPurchase(final Activity activity) {
		/*
		 * Amazon IAP
		 */

		if (ConfigurationParams.MARKET.AMAZON
				.equals(ConfigurationParams.MARKET_TARGETTED)) {
			// Registering the observer lets Amazon's user-id and purchase responses reach this
			// activity's observer.
			final InAppPurchaseObserver inAppPruchaseObesrverForAmazon = new InAppPurchaseObserver(
					this);
			PurchasingManager.registerObserver(inAppPruchaseObesrverForAmazon);
		}
	}

	/**
	 * This method is called on restore. For Amazon it processes the stored
	 * subscription transactions again, then the available issues are refreshed.
	 */
	public void updateOnRestore() {
		LogHelper.handleLog(Log.DEBUG, TAG, "updateOnRestore() ");

		// doInBackground runs on a worker thread, while onPostExecute runs on the UI thread. The
		// database replay therefore happens in the background, and the toast and UI refresh happen
		// on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {

				if (ConfigurationParams.MARKET.AMAZON
						.equals(ConfigurationParams.MARKET_TARGETTED)) {
					ArrayList<String> subscriptionSkus = InAppDAO
							.getSubscriptionPurchaseIds();

					// Every stored transaction of every subscription SKU is replayed, and the
					// issue data is updated once afterwards. For example, two SKUs with one and
					// two transactions give three process calls followed by one update.
					if (subscriptionSkus != null && subscriptionSkus.size() > 0) {
						for (String purchaseId : subscriptionSkus) {
							ArrayList<MySubscriptionTransactionInfo> transactionList = InAppDAO
									.getAllTransactionsOfSubscriptionWithSku(purchaseId);
							if (transactionList != null
									&& transactionList.size() > 0) {
								for (MySubscriptionTransactionInfo transactionInfo : transactionList) {
									if (transactionInfo != null) {
										PostInAppPurchaseManager
												.processPurchaseInfoForSubscription(
														purchaseId,
														transactionInfo.transactionId);
									}
								}
							}
						}
						PostInAppPurchaseManager
								.updateIssueDataManagerOnSubscriptionPurchase();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (isClickedOnRestoreTransactioin) {
					Toast.makeText(
							BaseActivity.this,
							"Your previous transactions are restored successfully!",
							Toast.LENGTH_SHORT).show();

				}
				isClickedOnRestoreTransactioin = false;
				// The refresh runs for every market, even though for Google Play doInBackground
				// does no work here.
				mIGetIssueAvailableService.refreshAvailableIssueUI();
			}
		}.execute();
	}

	public void update(final String purchaseId) {

		LogHelper.handleLog(Log.DEBUG, "TAG_INAPP",
				"update(), Purchasing transaction completed for purchase id"
						+ purchaseId);

		// A null or empty purchase id is ignored.
		if (purchaseId!=null && purchaseId.length()>=1) {
			final Boolean isSubscriptionPurchase = InAppDAO
					.getIsSubscriptionPurchaseId(purchaseId);
			Boolean isPurchasSuccess = false;
			if (ConfigurationParams.MARKET.AMAZON
					.equals(ConfigurationParams.MARKET_TARGETTED)) {
				SharedPreferences sharedPrefPurchaseStatus = getSharedPreferencesForCurrentUser();
				// For Amazon, success is read from the current user's preferences under
				// "subscription" or "indivdual_issue", with false as the default. Every other
				// market counts the purchase as successful.
				isPurchasSuccess = sharedPrefPurchaseStatus.getBoolean(
						isSubscriptionPurchase ? "subscription" : "indivdual_issue",
						false);

				LogHelper
						.handleLog(Log.DEBUG, "TAG_INAPP",
								"update(), Is purchasing succefull?:"
										+ isPurchasSuccess);

			} else {

				isPurchasSuccess = true;
			}
			
			if (isPurchasSuccess) {
				LogHelper.handleLog(Log.DEBUG, "TAG_INAPP",
						"update(),Was it a subscription purchase?:"
								+ isSubscriptionPurchase);

				// The progress bar is shown before either the single-issue path or the
				// subscription path starts.
				mIGetIssueAvailableService.showProgressBar();

				/**
				 * Single issue purchases are saved as purchased right away
				 */

				if (!isSubscriptionPurchase) {
					/* Set the purchased skuSet to true and * persist skuSet */
					// TODO : verify the purchase before updating the properties
					InAppDAO.setIssueSkuAsPurchased(purchaseId, true);
					// update, available issue part of library manager
					mIGetIssueAvailableService.refreshAvailableIssueUI();

					// track the issue purchase at des server
					processDesIssuePurchaseTracking(purchaseId);

				} else {

					/**
					 * For subscription, needs to sync with issue subscription
					 * data
					 */
					LogHelper.handleLog(Log.DEBUG, "TAG_INAPP",
							"Just purchased subsription. Processing the same..");

					// The subscription replay runs on a new thread. It replays each stored
					// transaction for this SKU, then updates the issue data and refreshes the
					// list.
					new Thread() {
						@Override
						public void run() {

							ArrayList<MySubscriptionTransactionInfo> transactionList = InAppDAO
									.getAllTransactionsOfSubscriptionWithSku(purchaseId);
							if (transactionList != null
									&& transactionList.size() > 0) {
								for (MySubscriptionTransactionInfo transactionInfo : transactionList) {
									if (transactionInfo != null) {
										PostInAppPurchaseManager
												.processPurchaseInfoForSubscription(
														purchaseId,
														transactionInfo.transactionId);
									}
								}
							}
							// update, available issue part of library manager
							// for the success of subscription purchase
							
							PostInAppPurchaseManager.updateIssueDataManagerOnSubscriptionPurchase();							
							mIGetIssueAvailableService.refreshAvailableIssueUI();

						}
					}.start();
				}
			}
		}
	}

	protected void processDesIssuePurchaseTracking(String issuePurchaseId) {

		LogHelper.handleLog(Log.DEBUG, TAG, "processDesIssuePurchaseTracking("
				+ issuePurchaseId + ")");
		// tracking will be sent only if user is logged in to DES server
		if (!CommonUtil.isEmptyString(issuePurchaseId)
				&& DesDBManager.getIsUserSignedInToDES()) {
			// Stays null if the magazine data is missing or no issue's purchase id matches. In
			// that case null is what gets passed to the DES checks below.
			String purchasedIssueId = null;

			if (CommonStateParams.mag != null
					&& CommonStateParams.mag.issues != null
					&& CommonStateParams.mag.issues.vIssue != null) {

				for (Issue iss : CommonStateParams.mag.issues.vIssue) {

					// Purchase ids are compared ignoring case, and the first matching issue wins.
					if (issuePurchaseId.equalsIgnoreCase(iss.purchaseid)) {
						purchasedIssueId = iss.id;
						break;
					}
				}
			}

			// The ISSUE_PURCHASED request is sent only while the DES database does not yet record
			// this issue's purchase as registered with the server.
			if (!DesDBManager
					.getIsIssuePurchasedStateRegisteredWithDESServer(purchasedIssueId)) {

				DESRequestResponseManager.makeDESRequest(
						this,
						DESRequestResponseManager.DES_REQUEST_TYPE.ISSUE_PURCHASED,
						purchasedIssueId, null);
			}
		}
	}

	/**
	 * Implemented for IAvailablesIssueProcessingCallback, starts restoring
	 * the in-app transactions once the available issues are processed
	 */
	@Override
	public void onProcessingAvailablesIssues() {
		// Entry point into the in-app restore once the available-issue processing reports back,
		// using this activity as the context.
		initInAppRestoreTransactions(this);
	}

	private class MyAsyncTaskPostGoogleInAppRestoreProcessManager extends AsyncTask<Inventory, Void, Void> {

		@Override
		protected void onPreExecute() {
			LogHelper.handleLog(Log.DEBUG, TAG, "onPreExecute()");
		}

		@Override
		protected Void doInBackground(Inventory... params) {
			LogHelper.handleLog(Log.DEBUG, TAG, "doInBackground()");
			// Only the first Inventory passed to execute is used.
			if (params != null) {
				Inventory inventory = params[0];
				if (inventory != null) {
					/**
					 *  For each subscription make a
					 * entry in the subscription table so that we don't need
					 * to restore it when we closed the app
					 */


					ArrayList<String> subscriptionSkuList = InAppDAO.getSubscriptionPurchaseIds();
					if (subscriptionSkuList != null) {
						for (String subscriptionSku : subscriptionSkuList) {
							// getPurchase returns null for a SKU the user does not own, so unowned
							// subscriptions are skipped.
							Purchase purchaseInfo = inventory.getPurchase(subscriptionSku);
							if (purchaseInfo != null) {

								MySubscriptionTransactionInfo transactionInfo = new MySubscriptionTransactionInfo();
								transactionInfo.subscriptionSku = purchaseInfo.getSku();
								transactionInfo.transactionId = purchaseInfo.getToken();
								// Both timestamps are stored as zero because the purchase data
								// gives no start or end time.
								transactionInfo.startingTimeStamp = 0;
								/**
								 * Apparently there are no details about when the subscription expires
								 */
								transactionInfo.endingTimeStamp = 0;
								InAppDAO.saveSubscriptionTransactionInfo(transactionInfo);

								// Each owned subscription is saved as a transaction and then
								// processed. The single update after the loop runs even if none
								// were owned.
								PostInAppPurchaseManager.processPurchaseInfoForSubscription(subscriptionSku,
										purchaseInfo.getToken());
							}
						}
						PostInAppPurchaseManager.updateIssueDataManagerOnSubscriptionPurchase();
					}

                    /*
                     * Accessing the "issue" from mag object
                     */
					if (CommonStateParams.mag != null) {
						// Every issue's purchase id is looked up in the inventory. Issues the user
						// does not own pass a null purchase to the entitlement processing.
						for (Issue iss : CommonStateParams.mag.issues.vIssue) {
							PostInAppPurchaseManager
									.processPurchaseInfoForEntitlementGoogleInApp(inventory.getPurchase(iss.purchaseid));
						}
					}
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			LogHelper.handleLog(Log.DEBUG, TAG, "onPostExecute(),Initial inventory query finished");
			// onPostExecute runs on the UI thread and continues the chain into updateOnRestore,
			// which refreshes the issue list.
			updateOnRestore();
		}
	}

	/**
	 * Callbacks from the issue and in-app processing to the home screen
	 */

	public interface IGetIssueAvailableService {

		public void updateLibraryScreen();

		/**
		 * Called after restores and after purchases, including from the worker thread used for
		 * subscription purchases.
		 */
		public void refreshAvailableIssueUI();

		public void startDownloadingNewIssue(final String issueId);

		public void showAllAvailableIssueProgressBar(final Boolean flag);

		public void showServerMaintenanceAlert();

		/**
		 * Called by update once a purchase is confirmed, before its processing starts.
		 */
		public void showProgressBar();

		/**
		 * Receives the IabResult response code from a failed Google Play setup or a failed
		 * inventory query.
		 */
		public void complainInAppProblems(final int responseCode);

	}

}
