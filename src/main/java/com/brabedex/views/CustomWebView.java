package com.brabedex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for the reader's pages. While it has an in-app browser listener, the links tapped in
 * it go to that listener instead of being loaded here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CustomWebView extends WebView {

	private IInAppBrowserCallBackListener mInAppBrowserListener;

	public CustomWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mInAppBrowserListener == null) {
					return false;
				}
				mInAppBrowserListener.onOpenInAppBrowser(url);
				return true;
			}
		});
	}

	public void setInAppBrowserCallBackListener(IInAppBrowserCallBackListener listener) {
		mInAppBrowserListener = listener;
	}

	public interface IInAppBrowserCallBackListener {

		public void onOpenInAppBrowser(String url);
	}
}
