/*
 * Order matters here: the page is initialized first, then sized to the current screen width and
 * height, and only then attached to the root layout.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.ItemInfo;

/**
 * Shows a page in the activity's root layout on the UI thread: the page is initialized, sized to
 * the screen and laid into the root layout.
 */
final class ApplyScreenRunnable implements Runnable {

	final DynamicActivity activity;
	private final ItemInfo screen;

	ApplyScreenRunnable(DynamicActivity activity, ItemInfo screen) {
		super();
		this.activity = activity;
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.initialize();
		screen.resizeAndRelayout(activity.getScreenWidth(), activity.getScreenHeight());
		activity.attachScreen(screen);
	}
}
