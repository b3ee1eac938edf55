/*
 * Runnable, meant for the UI thread, that styles a web item's web view from the item's colour
 * string and fontSize; if the colour fails to parse, the font size step is skipped too.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Color;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Applies the background colour and the font size to the web view.
 */
final class ApplyColorTask implements Runnable {

	final WebItem owner;

	ApplyColorTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		try {
			owner.webView.setBackgroundColor(Color.parseColor(owner.getBackgroundColorString()));
			int fontSize = DynamicActivity.instance.parseDimension(owner.fontSize);

			// A size that parses to zero or less keeps the web view's default font size.
			if (fontSize > 0) {
				owner.webView.getSettings().setDefaultFontSize(fontSize);
			}
		} catch (Exception ex) {
		}
	}
}
