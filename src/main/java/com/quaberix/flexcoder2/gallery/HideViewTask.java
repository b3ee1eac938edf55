package com.quaberix.flexcoder2.gallery;

final class HideViewTask implements Runnable {
	final PagedGridView host;

	HideViewTask(PagedGridView pagedgridview) {
		super();
		host = pagedgridview;
	}

	@Override
	public final void run() {
		// 8 is View.GONE; hides the indicator only while still loading.
		if (host.isLoading() && host.loadingIndicator != null)
			host.loadingIndicator.setVisibility(8);
	}
}
