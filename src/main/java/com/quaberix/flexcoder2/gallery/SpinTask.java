package com.quaberix.flexcoder2.gallery;

import java.util.TimerTask;

final class SpinTask extends TimerTask {
	final LoadingView owner;

	SpinTask(LoadingView loadingView) {
		super();
		owner = loadingView;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread; the view redraws itself while it is drawn.
		owner.angle += 30;
	}
}
