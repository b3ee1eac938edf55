package com.quaberix.flexcoder2.gallery;

final class RefreshTask implements Runnable {
	final PagedGridView host;

	RefreshTask(PagedGridView pagedgridview) {
		super();
		this.host = pagedgridview;
	}

	@Override
	public final void run() {
		host.computeLayout();
		host.refresh();
		// Offsets are read after refresh but before layoutContent, and cells are updated for those
		// offsets after paging.
		int scrollX = host.horizontalScroller.getScrollX();
		int scrollY = host.verticalScroller.getScrollY();
		host.layoutContent();
		if (host.scrollLocked) {
			host.goToPage(host.currentPage);
		} else {
			host.refreshCurrent(host.currentPage);
		}
		host.updateCellsAt(scrollX, scrollY);
	}
}
