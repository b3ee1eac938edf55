/*
 * Creates the VideoItem's VideoView on the UI thread and adds it full-size and centered; the null
 * check stops a repeated run from adding a second view.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;
import android.widget.VideoView;

final class VideoViewSetupTask implements Runnable {

	final VideoItem owner;

	VideoViewSetupTask(VideoItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.videoView == null) {
			owner.videoView = new VideoView(VideoItem.appContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			owner.addView(owner.videoView, params);
		}
	}
}
