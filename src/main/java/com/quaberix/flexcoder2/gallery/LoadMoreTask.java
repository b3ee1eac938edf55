/*
 * Runnable that VerticalSnapView posts to the UI thread to ask its host to load more items.
 */
package com.quaberix.flexcoder2.gallery;

final class LoadMoreTask implements Runnable {
	final VerticalSnapView view;

	LoadMoreTask(VerticalSnapView verticalSnapView) {
		super();
		view = verticalSnapView;
	}

	@Override
	public final void run() {
		view.host.loadMore();
	}
}
