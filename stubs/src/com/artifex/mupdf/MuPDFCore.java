// Stand-in for the PDF library's document core (com.artifex.mupdf.MuPDFCore), as items/PdfView.java
// uses it: opens a PDF file, counts its pages and renders a page with android.graphics.pdf.PdfRenderer
// where the platform can; otherwise pages stay blank (plain placeholder pages).
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private PdfRenderer renderer;
	private final int pageCount;

	/** Opens the PDF file at path; throws when it is missing or not a PDF. */
	public MuPDFCore(String path) throws Exception {
		File file = new File(path);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-"))
			throw new Exception("not a PDF file: " + path);
		int count = 0;
		try {
			renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			count = renderer.getPageCount();
		} catch (Throwable noRenderer) {
		}
		if (count <= 0) {
			// No renderer here: count the page objects of the file itself.
			renderer = null;
			Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
			while (m.find())
				count++;
		}
		pageCount = Math.max(count, 1);
	}

	int countPages() {
		return pageCount;
	}

	/** Page index drawn at the given width (height by the page's shape, A4 when unknown). */
	synchronized Bitmap renderPage(int index, int width) {
		PdfRenderer.Page page = null;
		try {
			if (renderer != null)
				page = renderer.openPage(index);
		} catch (RuntimeException | LinkageError e) {
		}
		int height = page != null ? Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())) : width * 297 / 210;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (page != null) {
			try {
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			} catch (RuntimeException | LinkageError e) {
				// left blank
			} finally {
				page.close();
			}
		}
		return bitmap;
	}

	/** Frees the document. */
	public synchronized void b() {
		if (renderer != null)
			renderer.close();
		renderer = null;
	}
}
