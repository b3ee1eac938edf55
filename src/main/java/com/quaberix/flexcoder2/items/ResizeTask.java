/*
 * Sizes the owner's web view and PDF view to the item, leaving room at the top for the toolbar
 * when one exists.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Fits the web view and the PDF view to the item, below the toolbar (address bar height plus its
 * margins). A height that is not a size (wrap content) is kept as it is.
 */
final class ResizeTask implements Runnable {

	final WebItem owner;
	/**
	 * Item width, passed as is to the layout params.
	 */
	private final int width;
	/**
	 * Item height; the toolbar's top offset is taken off it.
	 */
	private final int height;

	ResizeTask(WebItem item, int width, int height) {
		owner = item;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		// The offset applies only when the owner has a toolbar layout; without one the views start
		// at 0.
		int top = owner.layout != null ? DynamicActivity.instance.scaleY(65) + 18 : 0;
		// For example, if scaleY(65) gives 100, then top is 118, and a height of 500 gives 382. A
		// height of 118 or less, including negative layout constants, is left as it is.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				height > top ? height - top : height);
		params.topMargin = top;
		owner.webView.getRootLayout().setLayoutParams(params);
		// The PDF view gets a copy of the same params, so both views take the same place.
		owner.pdfView.setLayoutParams(new RelativeLayout.LayoutParams(params));
	}
}
