/*
 * Forwards every click on its PageContainer to performTap, whichever view the click reports.
 */
package com.quaberix.flexcoder2.gallery;

import android.view.View;

final class PageTapListener implements View.OnClickListener {
	final PageContainer owner;
	
	PageTapListener(PageContainer pageContainer) {
		this.owner = pageContainer;
	}
	
	@Override
	public final void onClick(final View tappedView) {
		this.owner.performTap();
	}
}
