// Stand-in for the PDF library's page adapter (com.artifex.mupdf.x), as items/PdfView.java uses it:
// one page view (ae) per page of the document.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class x extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public x(Context context, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new ae(context, core, position);
	}
}
