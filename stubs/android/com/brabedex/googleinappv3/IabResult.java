// Stand-in for the Google Play in-app billing v3 helper, which can't be had here: a plain
// local store that takes no payments. Answers come back on the main thread; purchases only
// succeed when a test turns them on with IabHelper.setPurchasesSucceed.
package com.brabedex.googleinappv3;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
