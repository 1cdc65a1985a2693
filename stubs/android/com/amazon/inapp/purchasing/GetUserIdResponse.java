// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "GetUserIdResponse [requestId=" + requestId + ", status=" + status + ", userId=" + userId + "]";
	}
}
