/*
 * Click handler that steps its web item's view forward one page in its history; with no later page
 * the click does nothing.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * The forward button of the web toolbar.
 */
final class ForwardClickListener implements View.OnClickListener {

	final WebItem owner;

	ForwardClickListener(WebItem item) {
		owner = item;
	}

	@Override
	public void onClick(View v) {
		if (owner.webView.canGoForward()) {
			owner.webView.goForward();
		}
	}
}
