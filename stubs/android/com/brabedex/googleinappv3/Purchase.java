// Stand-in for the Google Play in-app billing v3 helper, which can't be had here: a plain
// local store that takes no payments. Answers come back on the main thread; purchases only
// succeed when a test turns them on with IabHelper.setPurchasesSucceed.
package com.brabedex.googleinappv3;

public class Purchase {
	private final String sku;
	private final String token;

	public Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
