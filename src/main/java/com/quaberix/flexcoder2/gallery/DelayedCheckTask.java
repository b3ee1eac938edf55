/*
 * When run, selects the page at the host's touchedIndex, but only if the host's templates still
 * report isPressed at that moment.
 */
package com.quaberix.flexcoder2.gallery;

final class DelayedCheckTask implements Runnable {
	final PagedGridView host;

	DelayedCheckTask(PagedGridView pagedGridView) {
		super();
		host = pagedGridView;
	}

	@Override
	public final void run() {
		if (host.templates.isPressed)
			host.selectPageIndex(host.touchedIndex);
	}
}
