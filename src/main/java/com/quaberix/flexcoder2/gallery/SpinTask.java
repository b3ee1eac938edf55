package com.quaberix.flexcoder2.gallery;

import java.util.TimerTask;

final class SpinTask extends TimerTask {
	final LoadingView owner;

	SpinTask(LoadingView loadingview) {
		super();
		owner = loadingview;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread, so the redraw is posted.
		owner.angle += 30;
		owner.postInvalidate();
	}
}
