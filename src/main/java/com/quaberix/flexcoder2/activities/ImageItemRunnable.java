/*
 * invalidate only asks for a redraw, and it runs here because views must be touched on the UI
 * thread. A null imageItem is skipped.
 */
package com.quaberix.flexcoder2.activities;

/**
 * Redraws the photo item set with setImageItem, on the UI thread.
 */
final class ImageItemRunnable implements Runnable {

	final DynamicActivity activity;

	ImageItemRunnable(DynamicActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (DynamicActivity.imageItem != null) {
			DynamicActivity.imageItem.invalidate();
		}
	}
}
