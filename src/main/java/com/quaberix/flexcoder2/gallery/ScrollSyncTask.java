/*
 * Reads both scrollers' current offsets and passes them to the host's updateCellsAt so the visible
 * cells match the scroll position.
 */
package com.quaberix.flexcoder2.gallery;

final class ScrollSyncTask implements Runnable {
	final PagedGridView host;

	ScrollSyncTask(PagedGridView pagedGridView) {
		super();
		host = pagedGridView;
	}

	@Override
	public final void run() {
		int scrollX = host.horizontalScroller.getScrollX();
		int scrollY = host.verticalScroller.getScrollY();
		host.updateCellsAt(scrollX, scrollY);
	}
}
