package com.quaberix.flexcoder2.gallery;

final class ScrollToTopTask implements Runnable {
	final VerticalSnapView view;

	ScrollToTopTask(VerticalSnapView verticalsnapview) {
		super();
		view = verticalsnapview;
	}

	@Override
	public final void run() {
		// Reads scrollY when it runs on the UI thread, not when posted.
		view.host.updateCellsAt(0, view.scrollY);
	}
}
