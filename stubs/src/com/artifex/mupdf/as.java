// Stand-in for the PDF library's page fit mode (com.artifex.mupdf.as), as items/PdfView.java uses
// it: FILL_WIDTH shows each page as wide as the pager view.
package com.artifex.mupdf;

public enum as {
	FILL_WIDTH
}
