/*
 * The vertical scroller used by PagedGridView. It stores the latest offset and swipe direction. On
 * scroll it refreshes the current page when the selection is not kept, and posts a
 * VerticalScrollSyncTask and, near the bottom while the host is loading, a LoadMoreTask to the UI
 * thread. On finger up it starts a ScrollPoller in fill-space mode without paging, or steps one
 * screen of rows when paging.
 */
package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class VerticalSnapView extends ScrollView {
	final PagedGridView host;
	/**
	 * The top offset last reported to onScrollChanged.
	 */
	public int scrollY;
	/**
	 * The step of the last vertical move larger than 2 px. Its sign gives the direction: positive
	 * when the offset grew.
	 */
	int swipeOffset;
	private boolean touchDisabled;

	public VerticalSnapView(PagedGridView pagedGridView, Context context) {
		super(context);
		scrollY = 0;
		swipeOffset = 0;
		touchDisabled = false;
		host = pagedGridView;
	}

	public final void enableTouch() {
		touchDisabled = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
		if (!touchDisabled)
			try {
				// An exception from the framework is dropped, and the event is left unclaimed.
				return super.onInterceptTouchEvent(motionevent);
			} catch (Exception _ex) {
			}
		return false;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
			host.refreshPage();
	}

	@Override
	protected final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		scrollY = top;
		if (Math.abs(oldTop - top) > 2)
			swipeOffset = top - oldTop;
		if (!host.keepSelection)
			host.refreshCurrent(host.currentPage);
		if (oldTop <= host.contentHeight)
			DynamicActivity.instance.runOnUiThread(new VerticalScrollSyncTask(this));
		// Fires once the bottom of the view reaches the content's end: content 2000 and view 800
		// trigger at an offset of 1200 or more.
		if (host.isLoading() && top >= host.contentHeight - getHeight())
			DynamicActivity.instance.runOnUiThread(new LoadMoreTask(this));
		super.onScrollChanged(left, top, oldLeft, oldTop);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent) {
		// While the host is disabled, the event is consumed without scrolling.
		if (host.enabled) {
			if (touchDisabled)
				return false;
			int action = motionevent.getAction();
			// Any touch stops a running poller, so it cannot fight the finger.
			if (host.scrollPoller != null) {
				host.scrollPoller.cancel(true);
				host.scrollPoller = null;
			}
			switch (action) {
			// The down event resets the swipe and then falls through to the default break.
			case MotionEvent.ACTION_DOWN:
				swipeOffset = 0;
			default:
				break;

			case MotionEvent.ACTION_UP:
				if (host.fillSpace && !host.paging) {
					if (host.scrollPoller == null)
						host.scrollPoller = new ScrollPoller(host);
					host.scrollPoller.execute(new String[0]);
				}
				if (host.paging) {
					// Steps by one screen of rows: viewport 500, spacing 20, cell 150 gives 520 /
					// 170 = 3, so the page moves by 3 rows of cells. No clamping here.
					if (swipeOffset > 0)
						host.goToPage(host.currentPage
								+ (host.computeHeight() + host.verticalSpacing)
								/ (host.verticalSpacing + host.cellHeight) * host.cellsPerRow);
					else if (swipeOffset < 0)
						host.goToPage(host.currentPage
								- (host.computeHeight() + host.verticalSpacing)
								/ (host.verticalSpacing + host.cellHeight) * host.cellsPerRow);
					swipeOffset = 0;
					// Consuming the up event keeps the scroller's fling from moving past the page
					// it stepped to.
					return true;
				}
				break;
			}
			// Events other than a paging up event are scrolled normally by ScrollView.
			return super.onTouchEvent(motionevent);
		}
		return true;
	}
}
