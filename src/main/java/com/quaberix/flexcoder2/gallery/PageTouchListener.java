/*
 * Touch listener for a PageContainer. ACTION_DOWN returns the handler's focus answer, ACTION_UP
 * reports the release and then a tap, and every other action is consumed by returning true.
 */
package com.quaberix.flexcoder2.gallery;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener {
	final PageContainer owner;
	
	PageTouchListener(PageContainer pageContainer) {
		this.owner = pageContainer;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent action) {
		switch (action.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				return this.owner.handlePressDown();
			}
			case MotionEvent.ACTION_UP: {
				this.owner.handlePressUp();
				this.owner.performTap();
			}
		}
		return true;
	}
}
