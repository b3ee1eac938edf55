/*
 * Page view for the PDF viewer, built on the library's at class with a PdfView as owner. It
 * records in pinch whether a scale gesture has begun since the last finger-down, and otherwise
 * passes gestures and touches to the parent class unchanged.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.ae;
import com.artifex.mupdf.as;
import com.artifex.mupdf.at;

final class PdfPagerView extends at {
    /**
     * Set by PdfView.setUri, which passes itself when building the pager.
     */
    final PdfView owner;
    /**
     * True from onScaleBegin until the next ACTION_DOWN.
     */
    private boolean pinch;

    PdfPagerView(PdfView pdfView, Context context, as mode) {
        super(context, mode);
        this.owner = pdfView;
    }

    protected final void a(int position) {
    }

    protected final void a(int position, View view) {
    }

    protected final void a(View v) {
        if (v != null) {
            ((ae) v).c();
        }
    }

    protected final void b(View v) {
        if (v != null) {
            ((ae) v).d();
        }
    }

    protected final void c(View v) {
        ((ae) v).b();
    }

    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.pinch = true;
        return super.onScaleBegin(detector);
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public final boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Clears the pinch flag on ACTION_DOWN, then always passes the event on.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.pinch = false;
        }
        return super.onTouchEvent(motionEvent);
    }
}
