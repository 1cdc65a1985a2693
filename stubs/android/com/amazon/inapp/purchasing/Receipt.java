// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;
	private final String subscriptionPeriod;

	Receipt(String sku, Item.ItemType itemType, String purchaseToken, String subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	/**
	 * @return for a SUBSCRIPTION, a text describing when its period started;
	 *         null for other item types
	 */
	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}

	@Override
	public String toString() {
		return "Receipt [sku=" + sku + ", itemType=" + itemType + ", purchaseToken=" + purchaseToken
				+ ", subscriptionPeriod=" + subscriptionPeriod + "]";
	}
}
