package com.quaberix.flexcoder2.items;

import android.widget.MediaController;

/**
 * Plays the owner's outputPath, the file the recorder writes, seeking to resumePosition in
 * milliseconds.
 */
final class PlayPathTask implements Runnable {

	final VideoItem owner;

	PlayPathTask(VideoItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.videoView.setVideoPath(owner.outputPath);
			owner.videoView.setMediaController(new MediaController(VideoItem.appContext));
			owner.videoView.setOnPreparedListener(owner.self);
			owner.videoView.setOnErrorListener(owner.self);
			owner.videoView.seekTo(owner.resumePosition);
			owner.videoView.start();
		} catch (Exception ex) {

			owner.fireEvent(EventBinding.onErrorEvent);
		}
	}
}
