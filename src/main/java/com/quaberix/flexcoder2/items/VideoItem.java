/*
 * Video item that either plays a URL or records to a local file and plays that file back. The
 * constructor fixes outputPath from external storage and the item id, then posts
 * VideoViewSetupTask to build the VideoView. showRecorder posts ShowRecorderTask; stopRecording
 * stops the recorder and sets playingRecording, after which play posts PlayPathTask for the file
 * instead of PlayUriTask for videoUrl. The helper tasks read the package fields videoView,
 * recorder, outputPath, resumePosition and self directly.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRow;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VideoItem extends FlexItemView implements
		OnErrorListener, OnPreparedListener {

	VideoView videoView;
	RecorderPreview recorderView;

	public String videoUrl;
	public String defaultUrl;
	/**
	 * The recording file of this item; applyProperty can replace it with another local path.
	 */
	String outputPath = null;

	/**
	 * Chooses PlayPathTask over PlayUriTask in play; stopRecording and applyProperty set it, and
	 * nothing in this class sets it back to false.
	 */
	private boolean playingRecording = false;

	MediaRecorder recorder = null;

	/**
	 * Millisecond position that the play tasks seek to; pause stores the current position here.
	 */
	int resumePosition = 0;

	public VideoItem self;

	public VideoItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = videoType;
		self = this;

		outputPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		outputPath += "/examplecorp/videorecord-" + id + ".mp4";
		DynamicActivity.instance.runOnUiThread(new VideoViewSetupTask(this));

	}

	@Override
	public String getPropertyValue(String property) {
		String result = super.getPropertyValue(property);

		if (result != null)
			return result;

		// Position and duration are reported in whole seconds by integer division, so 90500 ms
		// gives "90"; with no VideoView yet the result stays null.
		if (property.compareTo(urlKey) == 0) {
			result = videoUrl;
		} else

		if (property.compareTo(currentPositionKey) == 0) {
			if (videoView != null)
				result = videoView.getCurrentPosition() / 1000 + "";
		} else

		if (property.compareTo(durationKey) == 0) {
			if (videoView != null)
				result = videoView.getDuration() / 1000 + "";
		} else
			return null;
		return result;
	}

	@Override
	public void setDataContext(DataRow context) {
		super.setDataContext(context);

		// defaultUrl keeps the template from XML and is not changed here, so each new row is
		// resolved from the same template.
		videoUrl = resolveBracketedText(context, defaultUrl).trim();
	}

	public final void showRecorder(Action action) {
		DynamicActivity.instance.runOnUiThread(new ShowRecorderTask(this));
		// The start event fires right after posting, so when called off the UI thread it can run
		// before the preview exists.
		action.run(EventBinding.onStartEvent);
	}

	@Override
	public void applyPropertyNode(Node node) {

		NodeList propList = node.getChildNodes();
		for (int i = 0; i < propList.getLength(); i++) {

			Node propertyNode = propList.item(i);
			if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {

				String property = propertyNode.getAttributes()
						.getNamedItem("Name").getNodeValue();
				String value = propertyNode.getAttributes()
						.getNamedItem("Value").getNodeValue();

				if (property.compareTo(urlKey) == 0) {
					videoUrl = value;
					defaultUrl = value;
				} else {
					super.applyPropertyNode(propertyNode);
				}
			}
		}
	}

	@Override
	public boolean applyProperty(String property, String value) {
		boolean handled = super.applyProperty(property, value);
		if (!handled && property.compareTo(urlKey) == 0) {
			// a url set at runtime is played as a local file path
			try {
				outputPath = value;
			} catch (Exception ex) {
			}
			// The next play uses PlayPathTask for this path; videoUrl and defaultUrl keep their
			// values.
			playingRecording = true;
			handled = true;
		}
		return handled;
	}

	public final void stopRecording(Action action) {
		// recorder is null until the posted ShowRecorderTask has run.
		recorder.stop();

		playingRecording = true;
		action.run(EventBinding.onStopEvent);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// changed is true on the first layout and after any move or resize, and play runs each
		// time.
		if (changed) {
			play();
		}

	}

	public final void play() {
		// Playback restarts from the beginning after every layout change, even if pause saved a
		// position.
		resumePosition = 0;
		if (recorderView != null) {
			recorderView.setVisibility(View.GONE);
		}

		if (videoView != null)
			videoView.setVisibility(View.VISIBLE);

		if (playingRecording) {

			DynamicActivity.instance.runOnUiThread(new PlayPathTask(this));

		} else {

			DynamicActivity.instance.runOnUiThread(new PlayUriTask(this));
		}

		fireEvent(EventBinding.onStartEvent);
	}

	public final void pause() {
		try {
			// Each control method fires its event even when the VideoView call throws, including
			// while videoView is still null.
			resumePosition = videoView.getCurrentPosition();
			videoView.pause();
		} catch (Exception ex) {
		}
		fireEvent(EventBinding.onPauseEvent);
	}

	public final void resume() {
		try {
			videoView.resume();
		} catch (Exception ex) {
		}
		fireEvent(EventBinding.onResumeEvent);
	}

	public final void stopPlayback() {
		try {
			videoView.stopPlayback();
		} catch (Exception ex) {
		}
		fireEvent(EventBinding.onStopEvent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error unhandled, so VideoView goes on with its own error
		// handling and no item event fires here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		fireEvent(EventBinding.onPreparedEvent);
	}

}
