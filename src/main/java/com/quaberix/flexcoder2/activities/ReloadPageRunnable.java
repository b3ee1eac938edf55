/*
 * Unlike ApplyScreenRunnable, this calls relayoutChildren instead of resizeAndRelayout, so no new
 * screen width or height is passed. With no current page, nothing happens.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.ItemInfo;

/**
 * Loads the current page again on the UI thread: it is initialized anew, its items laid out again
 * and laid into the root layout.
 */
final class ReloadPageRunnable implements Runnable {

	final DynamicActivity activity;

	ReloadPageRunnable(DynamicActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		ItemInfo screen = activity.screenManager.getCurrentPage();
		if (screen != null) {
			screen.initialize();
			screen.relayoutChildren();
			activity.attachScreen(screen);
		}
	}
}
