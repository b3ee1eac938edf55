/*
 * Runs on the UI thread to switch a VideoItem to recording: it hides the player, removes any
 * earlier preview, and adds a full-size centered RecorderPreview around a new MediaRecorder, which
 * it also stores in owner.recorder.
 */
package com.quaberix.flexcoder2.items;

import android.media.MediaRecorder;
import android.view.View;
import android.widget.RelativeLayout;

final class ShowRecorderTask implements Runnable {

	final VideoItem owner;

	ShowRecorderTask(VideoItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.videoView != null)
			owner.videoView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (owner.recorderView != null)
			owner.removeView(owner.recorderView);

		owner.recorder = new MediaRecorder();
		owner.recorderView = new RecorderPreview(owner, VideoItem.appContext,
				owner.recorder);

		owner.addView(owner.recorderView, params);
	}
}
