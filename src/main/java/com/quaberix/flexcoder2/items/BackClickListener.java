/*
 * Click handler that steps its web item's view back one page in its history; with no earlier page
 * the click does nothing.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * The back button of the web toolbar.
 */
final class BackClickListener implements View.OnClickListener {

	final WebItem owner;

	BackClickListener(WebItem item) {
		owner = item;
	}

	@Override
	public void onClick(View v) {
		if (owner.webView.canGoBack()) {
			owner.webView.goBack();
		}
	}
}
