/*
 * Sets an item's Android visibility from its own flag and its surroundings.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Runs on the UI thread and shows the item only when it and every page frame around it are
 * visible.
 */
final class VisibilityUpdater implements Runnable {

	final FlexItemView owner;

	VisibilityUpdater(FlexItemView item) {
		owner = item;
	}

	@Override
	public final void run() {
		// GONE rather than INVISIBLE, so a hidden item takes no room in the layout.
		owner.setVisibility(owner.visible && owner.isEffectivelyVisible() ? View.VISIBLE : View.GONE);
	}
}
