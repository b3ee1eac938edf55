/*
 * Stops the web view's current load and switches the display back from the PDF view to the web
 * view.
 */
package com.quaberix.flexcoder2.items;

/**
 * Runs before a new address is loaded: stops the current load and brings the web view back.
 */
final class UpdateViewTask implements Runnable {

	final WebItem owner;

	UpdateViewTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		// The load is stopped before the view swap, so the old page does not keep loading.
		owner.webView.stopLoading();
		owner.showPdfView(false);
	}
}
