/*
 * Runnable posted by VideoItem.play when playingRecording is false: it plays the owner's videoUrl
 * as a Uri from resumePosition, with the item as prepared and error listener, and turns any
 * exception into the item's error event.
 */
package com.quaberix.flexcoder2.items;

import android.net.Uri;
import android.widget.MediaController;

final class PlayUriTask implements Runnable {

	final VideoItem owner;

	PlayUriTask(VideoItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			System.out.println("*******Video : " + owner.videoUrl);
			owner.videoView.setVideoURI(Uri.parse(owner.videoUrl));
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
