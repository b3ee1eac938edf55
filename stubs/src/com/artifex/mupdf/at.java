// Stand-in for the PDF library's page pager (com.artifex.mupdf.at), as items/PdfView.java and
// items/PdfPagerView.java use it: an AdapterView showing one page view of its adapter at a time,
// as wide as the view (as.FILL_WIDTH), scrolled up and down by a drag, turned to the next or
// previous page by a sideways drag of a quarter of its width; the hooks tell a subclass about it.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class at extends AdapterView<Adapter>
		implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;
	private Adapter adapter;
	private View page;
	private int current;
	private float dragX;
	private int scrollY;

	/** mode: FILL_WIDTH, the only fit there is. */
	public at(Context context, as mode) {
		super(context);
		gestures = new GestureDetector(context, this);
		scaleGestures = new ScaleGestureDetector(context, this);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		show();
	}

	@Override
	public View getSelectedView() {
		return page;
	}

	@Override
	public void setSelection(int position) {
		b(position);
	}

	/** Shows the page at index (kept within the adapter's pages). */
	public void b(int index) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		index = Math.max(0, Math.min(adapter.getCount() - 1, index));
		if (page != null && index == current)
			return;
		current = index;
		show();
	}

	private void show() {
		if (page != null) {
			b(page);
			removeViewInLayout(page);
			c(page);
			page = null;
		}
		dragX = 0;
		scrollY = 0;
		if (adapter != null && adapter.getCount() > 0) {
			page = adapter.getView(current, null, this);
			a(current, page);
			addViewInLayout(page, 0, generateDefaultLayoutParams(), true);
			a(current);
			a(page);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (page != null)
			page.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (page == null)
			return;
		int h = page.getMeasuredHeight();
		int spare = getHeight() - h;
		scrollY = spare >= 0 ? 0 : Math.max(spare, Math.min(0, scrollY));
		int y = spare >= 0 ? spare / 2 : scrollY;
		int x = (int) -dragX;
		page.layout(x, y, x + page.getMeasuredWidth(), y + h);
	}

	/** Moved to the page at position. */
	protected void a(int position) {
	}

	/** The view of the page at position was made. */
	protected void a(int position, View view) {
	}

	/** The page view has settled on screen. */
	protected void a(View view) {
	}

	/** The page view starts to leave the screen. */
	protected void b(View view) {
	}

	/** The page view is no longer used. */
	protected void c(View view) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragX > getWidth() / 4f && current + 1 < (adapter != null ? adapter.getCount() : 0))
				b(current + 1);
			else if (dragX < -getWidth() / 4f && current > 0)
				b(current - 1);
			dragX = 0;
			requestLayout();
		}
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		dragX += distanceX;
		scrollY -= (int) distanceY;
		requestLayout();
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return false;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
