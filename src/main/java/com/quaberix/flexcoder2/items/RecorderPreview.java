/*
 * Preview surface that drives the MediaRecorder of a VideoItem. Once the surface exists, it sets
 * the sources, MPEG-4 output and encoders, creates the output folder, records to the owner's
 * outputPath and starts. When the surface is destroyed it releases the recorder. ShowRecorderTask
 * creates it with a new recorder, and VideoItem.stopRecording stops that same recorder.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class RecorderPreview extends SurfaceView implements SurfaceHolder.Callback {

	final VideoItem owner;

	MediaRecorder recorder;
	SurfaceHolder holder;

	public RecorderPreview(VideoItem owner, Context context,
			MediaRecorder recorder) {
		super(context);
		this.owner = owner;
		this.recorder = recorder;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		try {
			// MediaRecorder needs this order: sources, then output format, then encoders and
			// output file, and only then prepare and start; any other order throws, and the
			// exception is caught below.
			recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			// The parent folder is created first because the recorder cannot open an output file
			// in a missing directory.
			new java.io.File(owner.outputPath).getParentFile().mkdirs();
			recorder.setOutputFile(owner.outputPath);

			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception ex) {
			// Failures are printed and reach the item as its error event.
			ex.printStackTrace();
			owner.fireEvent(EventBinding.onErrorEvent);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

}
