/*
 * Shows a PDF file inside a RelativeLayout. The mupdf native library is loaded once when the class
 * loads, with any failure ignored. setUri opens the URI's decoded path as a MuPDFCore and, only if
 * that works, adds a dark gray pager with an adapter over the core, moved to currentPage. recycle
 * closes the core and detaches the pager.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.as;
import com.artifex.mupdf.at;
import com.artifex.mupdf.x;

public final class PdfView extends RelativeLayout {
    static {
        try {
            System.loadLibrary("mupdf");
        } catch (Throwable unused) {
        }
    }

    private MuPDFCore core;
    private String fileName;
    Context context;
    private Uri uri;
    private boolean opened = false;
    private boolean released = false;
    private x adapter;
    private at pagerView;
    /**
     * Page the pager is moved to after opening; starts at 0.
     */
    private int currentPage;

    public PdfView(Context context) {
        super(context);
        this.context = context;
        this.currentPage = 0;
    }

    /**
     * fileName keeps the text after the last '/', or the whole path if there is none. Returns null for a null path or a failed open.
     */
    private MuPDFCore openDocument(String path) {
        if (path == null) {
            return null;
        }
        String name = path;
        int idx = path.lastIndexOf('/');
        if (idx != -1) {
            name = path.substring(idx + 1);
        }
        this.fileName = new String(name);
        try {
            this.core = new MuPDFCore(path);
            return this.core;
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Acts only while a core is open, so a second call does nothing; it calls b on the core,
     * detaches the adapter and removes all child views.
     */
    public final void recycle() {
        if (this.core != null) {
            Log.i("tbmm", "ON DESTROY CALLED FOR PDF");
            this.core.b();
            this.core = null;
            if (this.pagerView != null) {
                this.pagerView.setAdapter(null);
            }
            this.pagerView = null;
            removeAllViews();
        }
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
        if (this.uri != null) {
            // The encoded path is decoded first, so "/docs/my%20file.pdf" opens "/docs/my
            // file.pdf" and fileName becomes "my file.pdf".
            this.core = openDocument(Uri.decode(this.uri.getEncodedPath()));
            if (this.core != null) {
                this.pagerView = new PdfPagerView(this, this.context, as.FILL_WIDTH);
                this.adapter = new x(this.context, this.core);
                this.pagerView.setAdapter(this.adapter);
                this.pagerView.setBackgroundColor(Color.DKGRAY);
                addView(this.pagerView);
                this.pagerView.b(this.currentPage);
            }
        }
    }
}
