// Stand-in for the PDF library's page view (com.artifex.mupdf.ae), as items/PdfPagerView.java uses
// it: one plain view per page, drawing the page rendered at the view's width.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ae extends View {
	private final MuPDFCore core;
	private final int page;
	private Bitmap bitmap;

	public ae(Context context, MuPDFCore core, int page) {
		super(context);
		this.core = core;
		this.page = page;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && (bitmap == null || bitmap.getWidth() != width))
			bitmap = core.renderPage(page, width);
		setMeasuredDimension(width, bitmap != null ? bitmap.getHeight() : MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, null);
	}

	/** The page has settled on screen: draw it. */
	public void c() {
		invalidate();
	}

	/** The page starts to move away; nothing to drop in this stand-in (no high-resolution layer). */
	public void d() {
	}

	/** The page view is no longer used: free its bitmap. */
	public void b() {
		bitmap = null;
	}
}
