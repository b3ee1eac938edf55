/*
 * Chrome client tied to a BrowserWebView and sharing its customView, customViewCallback and
 * customViewContainer fields as state. onShowCustomView fills them and swaps the browser for the
 * container. onHideCustomView undoes each step and tells the page through the saved callback.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows full-screen content (e.g. video) of the page in the browser's black container in place of
 * the page, and the web item's spinner while a page loads.
 */
final class ChromeClient extends WebChromeClient {

	final BrowserWebView browser;

	ChromeClient(BrowserWebView browser) {
		this.browser = browser;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// only one custom view at a time
		if (browser.customView != null) {
			// Answering at once tells the page its second view was closed.
			callback.onCustomViewHidden();
			return;
		}

		browser.customViewContainer.addView(view, BrowserWebView.matchParentParams);
		browser.customView = view;
		browser.customViewCallback = callback;
		browser.customViewContainer.setVisibility(View.VISIBLE);
		browser.setVisibility(View.GONE);
	}

	@Override
	public void onHideCustomView() {
		if (browser.customView == null) {
			return;
		}

		browser.customView.setVisibility(View.GONE);
		browser.customViewContainer.removeView(browser.customView);
		browser.customView = null;
		browser.customViewContainer.setVisibility(View.GONE);
		browser.customViewCallback.onCustomViewHidden();
		browser.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (browser.parentContainer.progressBar != null) {
			// Progress runs from 0 to 100; the spinner shows below 100 and hides at 100.
			browser.parentContainer.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}
}
