/*
 * Runs on the UI thread once ScrollPoller finishes, and snaps the grid to its aligned page when
 * the grid's fillSpace and enabled are both set.
 */
package com.quaberix.flexcoder2.gallery;

final class ScrollRefreshTask implements Runnable {
	final ScrollPoller poller;

	ScrollRefreshTask(ScrollPoller scrollPoller) {
		this.poller = scrollPoller;
	}
	
	@Override
	public final void run() {
		if (this.poller.owner.fillSpace && this.poller.owner.enabled) {
			this.poller.owner.goToPage(this.poller.owner.alignedPageIndex());
		}
	}
}
