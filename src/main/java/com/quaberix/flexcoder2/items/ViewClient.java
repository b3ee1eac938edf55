/*
 * Lets the browser follow ordinary links and sends document links to the item that holds it.
 */
package com.quaberix.flexcoder2.items;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the browser, except document links (pdf, doc, xls...), which go to the web
 * item's document handling (the downloader or the PDF view).
 */
final class ViewClient extends WebViewClient {

	/**
	 * Its parentContainer receives the document links.
	 */
	final BrowserWebView browser;

	ViewClient(BrowserWebView browser) {
		this.browser = browser;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (WebItem.isDocumentUrl(url)) {
			// Returning true keeps the WebView from loading the link itself, so only the container
			// handles it.
			browser.parentContainer.setValue(url);
			return true;
		}

		// false lets the WebView open the link in place.
		return false;
	}
}
