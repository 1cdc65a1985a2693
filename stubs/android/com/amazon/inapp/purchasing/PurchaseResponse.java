// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/**
	 * @return the receipt of a SUCCESSFUL purchase, null otherwise
	 */
	public Receipt getReceipt() {
		return receipt;
	}
}
