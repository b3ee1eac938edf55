/*
 * Switches a WebItem from the web view to its PDF view on a downloaded file.
 */
package com.quaberix.flexcoder2.items;

import android.net.Uri;

/**
 * Opens the document the downloader reported (ActivityListener) in the PDF view and shows it in
 * place of the web view.
 */
final class WebViewTask implements Runnable {

	final WebItem owner;

	WebViewTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		// The previous document is released before the new Uri is set.
		owner.pdfView.recycle();
		// downloadListener must be an ActivityListener, because its path is read after a cast.
		owner.pdfView.setUri(Uri.parse(((ActivityListener) owner.downloadListener).path));
		owner.showPdfView(true);
	}
}
