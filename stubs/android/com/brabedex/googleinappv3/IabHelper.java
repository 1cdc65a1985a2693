// Stand-in for the Google Play in-app billing v3 helper, which can't be had here: a plain
// local store that takes no payments. Answers come back on the main thread; purchases only
// succeed when a test turns them on with IabHelper.setPurchasesSucceed.
package com.brabedex.googleinappv3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

/**
 * The billing helper. Owned purchases are kept in the store's
 * SharedPreferences of the given context, one entry per sku holding the
 * purchase token.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final String PREFS_NAME = "com.brabedex.googleinappv3.standin.owned";

	private static volatile boolean purchasesSucceed;

	private final Context context;
	private final String base64PublicKey;
	private boolean setupDone;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		if (ctx == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		this.context = ctx;
		// The key is only stored here, whereas the real helper checks purchase signatures with it.
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * Test hook: when on, purchases succeed; off (the start state), they fail.
	 */
	public static void setPurchasesSucceed(boolean succeed) {
		purchasesSucceed = succeed;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		synchronized (this) {
			if (setupDone) {
				throw new IllegalStateException("The billing helper is set up already");
			}
			setupDone = true;
		}
		// Setup always succeeds without binding to a billing service; the real helper can report
		// billing as unavailable.
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(result);
				}
			});
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
				if (entry.getValue() instanceof String) {
					inventory.addPurchase(new Purchase(entry.getKey(), (String) entry.getValue()));
				}
			}
		}
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onQueryInventoryFinished(result, inventory);
				}
			});
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		final IabResult result;
		final Purchase purchase;
		// Activity and request code are ignored and the result is posted directly, where the real
		// helper starts a purchase screen and answers through handleActivityResult.
		if (purchasesSucceed && sku != null) {
			purchase = new Purchase(sku, UUID.randomUUID().toString());
			synchronized (IabHelper.class) {
				prefs().edit().putString(sku, purchase.getToken()).commit();
			}
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Payment was not made: the store took no payment for " + sku);
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onIabPurchaseFinished(result, purchase);
				}
			});
		}
	}

	private synchronized void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("The billing helper is not set up, so it can't " + operation);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
