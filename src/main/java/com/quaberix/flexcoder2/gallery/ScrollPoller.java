package com.quaberix.flexcoder2.gallery;

import android.os.AsyncTask;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ScrollPoller extends AsyncTask {
	final PagedGridView owner;
	/**
	 * Start far outside any real offset so the first sample always differs and the loop sleeps at
	 * least once before it can settle.
	 */
	int lastX = -100000;
	int lastY = -100000;

	ScrollPoller(PagedGridView pagedGridView) {
		this.owner = pagedGridView;
	}
	
	// waits until the scroll offset no longer changes between two samples
	private Integer pollScrollOffset() {
		
		int currentY;
		int currentX;
		
		while (true) {
			
			currentX = 0;
			currentY = 0;
			
			if (this.owner.orientation.compareTo(PagedGridView.orientationVertical)==0) {
				currentY = owner.verticalScroller.getScrollY();
			} else {
				currentX = owner.horizontalScroller.getScrollX();
			}
			
			// Samples 100 ms apart; the loop ends when two samples in a row are equal, or when the
			// poll is cancelled.
			if (currentX!=lastX || currentY!=lastY) {
				lastX = currentX;
				lastY = currentY;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// a touch cancelled this poll
					return lastX;
				}
			} else {
				// Returns the horizontal offset, which is always 0 in vertical mode because
				// currentX stays 0 there.
				return lastX;
			}
		}
		
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return pollScrollOffset();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		DynamicActivity.instance.runOnUiThread(new ScrollRefreshTask(this));
	}
}
