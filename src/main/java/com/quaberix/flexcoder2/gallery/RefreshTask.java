/*
 * Rebuilds the host grid in order: layout sizes, then content, then the content's layout. It then
 * either returns to the current page through goToPage when keepSelection is set, or calls
 * refreshCurrent for it, and finally updates the visible cells.
 */
package com.quaberix.flexcoder2.gallery;

final class RefreshTask implements Runnable {
	final PagedGridView host;

	RefreshTask(PagedGridView pagedGridView) {
		super();
		this.host = pagedGridView;
	}

	@Override
	public final void run() {
		host.computeLayout();
		host.refresh();
		host.layoutContent();
		if (host.keepSelection) {
			host.goToPage(host.currentPage);
		} else {
			host.refreshCurrent(host.currentPage);
		}
		// Offsets are read after layout and paging, which can move them.
		int scrollX = host.horizontalScroller.getScrollX();
		int scrollY = host.verticalScroller.getScrollY();
		host.updateCellsAt(scrollX, scrollY);
	}
}
