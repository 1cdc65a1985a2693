// Stand-in for the Google Play in-app billing v3 helper, which can't be had here: a plain
// local store that takes no payments. Answers come back on the main thread; purchases only
// succeed when a test turns them on with IabHelper.setPurchasesSucceed.
package com.brabedex.googleinappv3;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned at the time of an inventory query.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * @return the purchase of that sku, or null when it is not owned
	 */
	public Purchase getPurchase(String sku) {
		if (sku == null) {
			return null;
		}
		return purchases.get(sku);
	}
}
