/*
 * A horizontal scroller used by PagedGridView. It stores the latest scroll offset and swipe
 * direction, updates the host's visible cells as it scrolls, and refreshes the host page when its
 * layout changes. When the finger lifts, it either starts a ScrollPoller in fill-space mode
 * without paging, or snaps to a page chosen from the swipe direction. Touch is ignored while
 * disabled, while scaling or with more than one pointer. MatrixListener sets those flags.
 */
package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

final class HorizontalSnapView extends HorizontalScrollView {
	final PagedGridView host;
	/**
	 * The left offset last reported to onScrollChanged.
	 */
	public int scrollX;
	/**
	 * The step of the last move larger than 2 px. Its sign gives the direction: positive when the
	 * offset grew.
	 */
	int swipeOffset;
	private boolean touchDisabled;
	private boolean scaling;
	PointF downPoint;

	public HorizontalSnapView(PagedGridView pagedGridView, Context context) {
		super(context);
		scrollX = 0;
		swipeOffset = 0;
		touchDisabled = false;
		scaling = false;
		downPoint = new PointF();
		host = pagedGridView;
	}

	private boolean allowsTouch(MotionEvent motionevent) {
		Log.i("ontouch", "mIsDisable : " + touchDisabled + " isScaling : " + scaling);
		// Pinch gestures and disabled states are passed on to the child views instead of this
		// scroller.
		if (touchDisabled || scaling || motionevent.getPointerCount() > 1)
			return false;
		else
			return true;
	}

	public final void disableTouch() {
		touchDisabled = true;
	}

	public final void setScaling(boolean flag) {
		scaling = flag;
	}

	public final void enableTouch() {
		touchDisabled = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
		boolean flag = allowsTouch(motionevent);
		Log.e("ontouch control", String.valueOf(flag));
		if (flag) {
			try {
				// An exception from the framework is dropped, and the event is left unclaimed.
				return super.onInterceptTouchEvent(motionevent);
			} catch (Exception _ex) {
			}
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
		scrollX = left;
		// Moves of 2 px or less do not overwrite the swipe, so small settling steps keep the
		// earlier direction.
		if (Math.abs(oldLeft - left) > 2)
			swipeOffset = left - oldLeft;
		// Updates the visible cells only while the previous offset is within the content width.
		if (oldLeft <= host.contentWidth)
			host.updateCellsAt(scrollX, 0);
		super.onScrollChanged(left, top, oldLeft, oldTop);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent) {
		if (allowsTouch(motionevent)) {
			// While the host is disabled, the event is consumed with nothing scrolled.
			if (!host.enabled)
				return true;
	
			Log.i("ontouch", "TREE ON TOUCH");
			int action = motionevent.getAction();
			// Any touch stops a running poller, so it cannot fight the finger.
			if (host.scrollPoller != null) {
				host.scrollPoller.cancel(true);
				host.scrollPoller = null;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downPoint.set(motionevent.getX(), motionevent.getY());
				swipeOffset = 0;
				break;
			case MotionEvent.ACTION_UP:
				// After release, fill-space mode without paging starts a new poller.
				if (host.fillSpace && !host.paging) {
					if (host.scrollPoller == null)
						host.scrollPoller = new ScrollPoller(host);
					host.scrollPoller.execute(new String[0]);
				}
				if (host.paging) {
					try {
						// number of cells in one viewport: the columns that fit, times the cells
						// of each column
						int perPage = (host.computeWidth() + host.horizontalSpacing)
								/ (host.horizontalSpacing + host.cellWidth) * host.cellsPerColumn;
						// Example: viewport 300, spacing 10, cell 100, one cell per column gives
						// 310 / 110 = 2 per page; from page 5 the group is 2, and a forward swipe targets 6, or 7
						// with Right or Center alignment. A cell wider than the viewport gives 0,
						// the division throws, and the scroller's own handling takes over.
						int group = host.currentPage / perPage;
						int target;
						if (swipeOffset > 0) {
							// sola kaydı
							target = group * perPage + perPage;
							if (host.pageHorizontalAlign.compareTo("Right") == 0)
								target += perPage - 1;
							else if (host.pageHorizontalAlign.compareTo("Center") == 0)
								target += perPage / 2;
						} else if (swipeOffset < 0) {
							// sağa kaydı
							target = group * perPage - perPage;
							if (host.pageHorizontalAlign.compareTo("Right") == 0)
								target += perPage - 1;
							else if (host.pageHorizontalAlign.compareTo("Center") == 0)
								target += perPage / 2;
						} else {
							// With no swipe the target is 0, but goToPage below is only called
							// when swipeOffset is not 0.
							target = 0;
						}
						// Clamps the target to the page list, so -2 becomes 0, and 12 with 10
						// pages becomes 9.
						if (target < 0)
							target = 0;
						else if (target >= host.pages.size())
							target = host.pages.size() - 1;
						if (swipeOffset != 0) {
							// The page changes only if the finger moved more than 5 px
							// horizontally since the down point.
							if (Math.abs(motionevent.getX() - downPoint.x) > 5.0F)
								host.goToPage(target);
						}
						swipeOffset = 0;
						// Consuming the up event keeps the scroller's own fling from moving it
						// away from the chosen page.
						return true;
					} catch (Exception _ex) {
					}
				}
				break;
			default:
				// A down point of (0,0) means no down event was recorded, so the first move is
				// taken as the start.
				if (downPoint.x == 0.0F && downPoint.y == 0.0F)
					downPoint.set(motionevent.getX(), motionevent.getY());
				break;
			}
			try {
				return super.onTouchEvent(motionevent);
			} catch (Exception _ex) {
			}
		}
		return false;
	}
}
