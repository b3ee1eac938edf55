/*
 * Shows an item's text in its web view in one of three ways, and runs on whichever thread the
 * caller posts it to. The text is used as an address, as a document link or as HTML. It reads the
 * owner's currentUrl, isWebLink and background colour on every run.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Color;

import com.quaberix.flexcoder2.config.AppConfig;

/**
 * Shows the item's text: a web address is loaded (a "www" one as http), a document goes to the
 * downloader (setValue) or, with featureTwoOn off, to a link card; any other text is shown as HTML
 * with its "img#" tags and line breaks converted.
 */
final class LoadWebTask implements Runnable {

	final WebItem owner;

	LoadWebTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		String url = owner.currentUrl;

		// Color.parseColor throws on a colour string it cannot read; the error is swallowed, so
		// the view keeps its earlier background and loading still goes on.
		try {
			owner.webView.setBackgroundColor(Color.parseColor(owner.getBackgroundColorString()));
		} catch (Exception ex) {
		}

		if (owner.isWebLink) {
			owner.webView.loadUrl(url.startsWith("www") ? "http://" + url : url);
		} else if (WebItem.isDocumentUrl(url)) {
			if (AppConfig.featureTwoOn) {
				owner.setValue(url);
			} else {
				owner.showDocumentLink(url);
			}
		} else {
			// With a null base URL, relative links in the converted HTML have nothing to resolve
			// against.
			owner.webView.loadDataWithBaseURL(null, WebItem.convertImageTags(url), "text/html", "UTF-8", null);
		}
	}
}
