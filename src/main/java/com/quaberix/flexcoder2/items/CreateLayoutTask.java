/*
 * Builds a web item's child views and stores them in the item's webView, pdfView and progressBar
 * fields. The toolbar listeners, the colour task and ChromeClient all read these fields, so this
 * task has to run before any of them.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Runs on the UI thread once per web item: the toolbar first, then the web view, the PDF view and
 * a hidden progress spinner over it, so the content is drawn above the toolbar's background.
 */
final class CreateLayoutTask implements Runnable {

	final WebItem owner;

	CreateLayoutTask(WebItem item) {
		owner = item;
	}

	@Override
	public final void run() {
		owner.createToolbar();
		owner.webView = new BrowserWebView(WebItem.appContext, owner);
		owner.pdfView = new PdfView(WebItem.appContext);
		owner.progressBar = new ProgressBar(WebItem.appContext);
		owner.addView(owner.webView.getRootLayout(), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		owner.addView(owner.pdfView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centred in the item at its natural size.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Hidden until ChromeClient reports a load below 100 percent.
		owner.progressBar.setVisibility(View.GONE);
		owner.addView(owner.progressBar, params);
		owner.showPdfView(false);
	}
}
