/*
 * Full-screen player for the address in the "url" extra, as launched by DynamicActivity.playVideo.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

/***
 * Plays the video at the given url,
 * showing a loader until the video is prepared.
 */

public class VideoPlayerActivity extends Activity implements OnErrorListener, OnPreparedListener {

	private VideoView videoView;
	private ProgressBar loadingBar;
	

	/**
	 * Window features are requested before super.onCreate and setContentView. The view gets media
	 * controls and focus, and playback waits for onPrepared.
	 */
	@Override
	   public void onCreate(Bundle savedInstanceState) {

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
	    super.onCreate(savedInstanceState);
	    setContentView(LayoutIds.videoPlayer);
	    
    	videoView = (VideoView) findViewById(ViewIds.videoView);
    	loadingBar = (ProgressBar) findViewById(ViewIds.videoProgressBar);
    	
    	Bundle bundle = getIntent().getExtras();
	    
    	String url = bundle.getString("url");
    	videoView.setVideoURI(Uri.parse(url));
    	
    	   
    	videoView.setMediaController(new MediaController(this));
    	videoView.requestFocus();
    	videoView.setOnPreparedListener(this);

    	videoView.setOnErrorListener(this);

	}

	/**
	 * Closes the player and shows a short toast; returning true marks the error as handled, so the
	 * completion listener is not called.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		finish();
		Toast.makeText(this, "Video cihazınız tarafından oynatılamıyor.", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Playback starts only after the media is prepared, and the loading bar is hidden at that
	 * moment.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
	  loadingBar.setVisibility(View.GONE);
      videoView.start();
	}

}
