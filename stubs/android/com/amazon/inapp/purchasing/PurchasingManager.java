// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The entry point of the store. The user is a local one, made up once and kept
 * in the store's SharedPreferences of the observer's context, together with
 * the list of receipts that user owns.
 */
public final class PurchasingManager {
	private static final String PREFS_NAME = "com.amazon.inapp.purchasing.standin";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_RECEIPTS = "receipts";

	private static final String FIELD_SKU = "sku";
	private static final String FIELD_TYPE = "itemType";
	private static final String FIELD_TOKEN = "purchaseToken";
	private static final String FIELD_PERIOD = "subscriptionPeriod";

	private static final Object LOCK = new Object();

	private static volatile BasePurchasingObserver observer;
	private static volatile Item.ItemType purchasesSucceedAs;

	private PurchasingManager() {
	}

	/**
	 * Test hook: with a non-null type, purchase requests succeed and their
	 * receipts carry that type; with null (the start state) they fail.
	 */
	public static void setPurchasesSucceedAs(Item.ItemType type) {
		purchasesSucceedAs = type;
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		if (purchasingObserver == null) {
			throw new IllegalArgumentException("observer must not be null");
		}
		observer = purchasingObserver;
		post(new Runnable() {
			@Override
			public void run() {
				// Reports sandbox mode as true on every registration, while the real SDK passes
				// true only when the app runs against its sandbox tester.
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final BasePurchasingObserver target = requireObserver();
		final String requestId = newId();
		final String userId;
		synchronized (LOCK) {
			userId = userId(prefs(target));
		}
		final GetUserIdResponse response = new GetUserIdResponse(requestId,
				GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId);
		post(new Runnable() {
			@Override
			public void run() {
				target.onGetUserIdResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final BasePurchasingObserver target = requireObserver();
		final String requestId = newId();
		final String userId;
		final List<Receipt> owned;
		synchronized (LOCK) {
			final SharedPreferences prefs = prefs(target);
			userId = userId(prefs);
			owned = readReceipts(prefs);
		}
		final int from = Math.min(offset == null ? 0 : offset.getIndex(), owned.size());
		final Set<Receipt> receipts = new LinkedHashSet<Receipt>(owned.subList(from, owned.size()));
		// The answer always carries no revoked skus and more set to false, so every owned receipt
		// from the offset comes at once; the real SDK can report revoked skus and page its
		// results.
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
				Collections.<String> emptySet(), Offset.fromString(Integer.toString(owned.size())), false);
		post(new Runnable() {
			@Override
			public void run() {
				target.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final BasePurchasingObserver target = requireObserver();
		final String requestId = newId();
		final Item.ItemType type = purchasesSucceedAs;
		final PurchaseResponse response;
		synchronized (LOCK) {
			final SharedPreferences prefs = prefs(target);
			final String userId = userId(prefs);
			// Without the test hook a purchase fails at once and no purchase screen is shown,
			// unlike the real SDK, which takes the user through its own purchase dialog.
			if (type == null) {
				response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
			} else {
				final List<Receipt> owned = readReceipts(prefs);
				if (ownsEntitled(owned, sku)) {
					response = new PurchaseResponse(requestId, userId,
							PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
				} else {
					final String period = type == Item.ItemType.SUBSCRIPTION ? describePeriodStart(new Date()) : null;
					final Receipt receipt = new Receipt(sku, type, newId(), period);
					owned.add(receipt);
					writeReceipts(prefs, owned);
					response = new PurchaseResponse(requestId, userId,
							PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				target.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	private static BasePurchasingObserver requireObserver() {
		final BasePurchasingObserver current = observer;
		if (current == null) {
			throw new IllegalStateException("No purchasing observer registered");
		}
		return current;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	private static SharedPreferences prefs(BasePurchasingObserver target) {
		final Context context = target.getContext();
		if (context == null) {
			throw new IllegalStateException("The purchasing observer has no context");
		}
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String userId(SharedPreferences prefs) {
		String userId = prefs.getString(KEY_USER_ID, null);
		if (userId == null) {
			userId = newId();
			prefs.edit().putString(KEY_USER_ID, userId).commit();
		}
		return userId;
	}

	private static boolean ownsEntitled(List<Receipt> owned, String sku) {
		for (Receipt receipt : owned) {
			if (receipt.getItemType() == Item.ItemType.ENTITLED
					&& (sku == null ? receipt.getSku() == null : sku.equals(receipt.getSku()))) {
				return true;
			}
		}
		return false;
	}

	private static String describePeriodStart(Date start) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "started " + format.format(start);
	}

	private static List<Receipt> readReceipts(SharedPreferences prefs) {
		final List<Receipt> receipts = new ArrayList<Receipt>();
		final String stored = prefs.getString(KEY_RECEIPTS, null);
		if (stored == null) {
			return receipts;
		}
		try {
			final JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				final JSONObject entry = array.getJSONObject(i);
				Item.ItemType type;
				try {
					type = Item.ItemType.valueOf(entry.getString(FIELD_TYPE));
				} catch (IllegalArgumentException e) {
					continue;
				}
				receipts.add(new Receipt(entry.optString(FIELD_SKU, null), type, entry.optString(FIELD_TOKEN, null),
						entry.optString(FIELD_PERIOD, null)));
			}
		} catch (JSONException e) {
			// unreadable store: owns nothing
			receipts.clear();
		}
		return receipts;
	}

	private static void writeReceipts(SharedPreferences prefs, List<Receipt> receipts) {
		final JSONArray array = new JSONArray();
		try {
			for (Receipt receipt : receipts) {
				final JSONObject entry = new JSONObject();
				entry.put(FIELD_SKU, receipt.getSku());
				entry.put(FIELD_TYPE, receipt.getItemType().name());
				entry.put(FIELD_TOKEN, receipt.getPurchaseToken());
				if (receipt.getSubscriptionPeriod() != null) {
					entry.put(FIELD_PERIOD, receipt.getSubscriptionPeriod());
				}
				array.put(entry);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Could not store the receipts", e);
		}
		prefs.edit().putString(KEY_RECEIPTS, array.toString()).commit();
	}
}
