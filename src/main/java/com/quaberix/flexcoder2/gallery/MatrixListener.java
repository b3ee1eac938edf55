/*
 * A CellListener that the host's cells call on pinch and image-edge events, used to share touch
 * between zooming and the two scrollers. When scaling starts, the horizontal scroller is marked as
 * scaling, and in horizontal mode its touch is also disabled. In vertical mode the vertical
 * scroller's touch is turned on. Edge callbacks turn touch back on for the scroller of the
 * matching orientation. Finishing a scale clears the horizontal scaling flag.
 */
package com.quaberix.flexcoder2.gallery;

import com.quaberix.flexcoder2.callbacks.CellListener;

final class MatrixListener implements CellListener {
	final PagedGridView host;

	MatrixListener(PagedGridView pagedGridView) {
		super();
		host = pagedGridView;
	}

	@Override
	public final void onScaleStart() {
		// The orientation is compared with the host's constants. Any other value leaves both
		// scrollers unchanged.
		if (host.orientation.contentEquals(PagedGridView.orientationHorizontal)) {
			host.horizontalScroller.disableTouch();
			host.horizontalScroller.setScaling(true);
		} else if (host.orientation.contentEquals(PagedGridView.orientationVertical)) {
			// In vertical mode the scaling flag still goes on the horizontal scroller, whose
			// allowsTouch then refuses events.
			host.horizontalScroller.setScaling(true);
			host.verticalScroller.enableTouch();
		}
		android.util.Log.e("matrix " + getClass().getName(), "SCALE START");
	}

	@Override
	public final void onImageTop() {
		android.util.Log.d("matrix " + getClass().getName(), "ON IMAGE TOP");
		// Reaching the top or bottom of the image hands vertical drags back to the vertical
		// scroller.
		if (host.orientation.contentEquals(PagedGridView.orientationVertical))
			host.verticalScroller.enableTouch();
	}

	@Override
	public final void onImageBottom() {
		android.util.Log.d("matrix " + getClass().getName(), "ON IMAGE BOTTOM");
		if (host.orientation.contentEquals(PagedGridView.orientationVertical))
			host.verticalScroller.enableTouch();
	}

	@Override
	public final void onImageLeft() {
		android.util.Log.d("matrix " + getClass().getName(), "ON IMAGE LEFT");
		// Reaching the left or right edge lets the horizontal scroller take touch again, after
		// scaling had disabled it.
		if (host.orientation.contentEquals(PagedGridView.orientationHorizontal))
			host.horizontalScroller.enableTouch();
	}

	@Override
	public final void onImageRight() {
		android.util.Log.d("matrix " + getClass().getName(), "ON IMAGE RIGHT");
		if (host.orientation.contentEquals(PagedGridView.orientationHorizontal))
			host.horizontalScroller.enableTouch();
	}

	@Override
	public final void onScaleFinish() {
		// Both branches clear the horizontal flag. In horizontal mode touchDisabled stays set
		// until an edge callback calls enableTouch.
		if (host.orientation.contentEquals(PagedGridView.orientationHorizontal))
			host.horizontalScroller.setScaling(false);
		else if (host.orientation.contentEquals(PagedGridView.orientationVertical))
			host.horizontalScroller.setScaling(false);
		android.util.Log.e("matrix " + getClass().getName(), "SCALE FINISH");
	}
}
