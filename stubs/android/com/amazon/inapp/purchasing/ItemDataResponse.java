// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The answer to an item data request. The stand-in store never sends one; it
 * exists so that observers can be written (and fed by tests) as for the real
 * SDK.
 */
public final class ItemDataResponse {
	public enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String requestId;
	private final ItemDataRequestStatus status;
	private final Set<String> unavailableSkus;
	private final Map<String, Item> itemData;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus,
			Map<String, Item> itemData) {
		this.requestId = requestId;
		this.status = status;
		this.unavailableSkus = unavailableSkus == null ? Collections.<String> emptySet()
				: Collections.unmodifiableSet(new HashSet<String>(unavailableSkus));
		this.itemData = itemData == null ? Collections.<String, Item> emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, Item>(itemData));
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
