// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Receives the answers of the {@link PurchasingManager}, always on the main
 * thread.
 */
public abstract class BasePurchasingObserver {
	private final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	Context getContext() {
		return context;
	}

	public abstract void onSdkAvailable(boolean isSandboxMode);

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onItemDataResponse(ItemDataResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
