/*
 * Closes the document in a WebItem's PDF view.
 */
package com.quaberix.flexcoder2.items;

/**
 * Closes the document of the PDF view when the web view takes over again.
 */
final class ResetWebTask implements Runnable {

	final WebItem owner;

	ResetWebTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		// pdfView may not exist yet, so recycle is only called when it does.
		if (owner.pdfView != null) {
			owner.pdfView.recycle();
		}
	}
}
