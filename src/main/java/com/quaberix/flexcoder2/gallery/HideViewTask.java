/*
 * Runnable that sets the host's loading indicator to GONE when it runs.
 */
package com.quaberix.flexcoder2.gallery;

import android.view.View;

final class HideViewTask implements Runnable {
	final PagedGridView host;

	HideViewTask(PagedGridView pagedGridView) {
		super();
		host = pagedGridView;
	}

	@Override
	public final void run() {
		// Hides the indicator only while still loading.
		if (host.isLoading() && host.loadingIndicator != null)
			host.loadingIndicator.setVisibility(View.GONE);
	}
}
