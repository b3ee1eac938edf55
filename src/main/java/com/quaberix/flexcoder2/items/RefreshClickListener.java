/*
 * Reloads the owner's web view when the toolbar button is tapped.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * The refresh button of the web toolbar.
 */
final class RefreshClickListener implements View.OnClickListener {

	/**
	 * The WebItem whose webView is reloaded.
	 */
	final WebItem owner;

	RefreshClickListener(WebItem item) {
		owner = item;
	}

	@Override
	public void onClick(View v) {
		// Reloads whatever the web view shows now, whatever view was tapped.
		owner.webView.reload();
	}
}
