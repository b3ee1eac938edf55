/*
 * Asks the screen manager for the current page and calls onPrepare on it; with no page shown it
 * does nothing.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Readies the items of the shown page before their values are read or the page is left.
 */
public final class ItemManager {

	public static void prepare() {
		ItemInfo page = DynamicActivity.instance.screenManager.getCurrentPage();
		if (page != null) {
			page.onPrepare();
		}
	}
}
