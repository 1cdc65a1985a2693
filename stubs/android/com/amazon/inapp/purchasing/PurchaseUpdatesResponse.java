// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final String userId;
	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status,
			Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipts = Collections.unmodifiableSet(new LinkedHashSet<Receipt>(receipts));
		this.revokedSkus = Collections.unmodifiableSet(new LinkedHashSet<String>(revokedSkus));
		this.offset = offset;
		this.more = more;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Set<String> getRevokedSkus() {
		return revokedSkus;
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return more;
	}

	@Override
	public String toString() {
		return "PurchaseUpdatesResponse [requestId=" + requestId + ", userId=" + userId + ", status=" + status
				+ ", receipts=" + receipts + ", revokedSkus=" + revokedSkus + ", offset=" + offset + ", isMore="
				+ more + "]";
	}
}
