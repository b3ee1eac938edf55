/*
 * Background task for an audio item. doInBackground copies the stream at the first URL into a
 * cache file named after the item's id. onPostExecute runs on the UI thread and stores that file's
 * path in the static AudioItem.playbackPath, which all audio items share, before calling playSaved
 * on the owner.
 */
package com.quaberix.flexcoder2.items;

import android.os.AsyncTask;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the audio at the given URL into the cache folder, then plays it as the item's
 * playbackPath. A failed download plays nothing.
 */
final class AudioLoadTask extends AsyncTask<String, Void, String> {

	final AudioItem owner;

	AudioLoadTask(AudioItem item) {
		owner = item;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// The same id always gives the same file name, so a later download for this item
			// overwrites the earlier file.
			File file = new File(DynamicActivity.instance.getCacheDir(), "audio-" + owner.getId());
			InputStream in = new URL(urls[0]).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;

			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}

			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Null tells onPostExecute to leave playbackPath and playback untouched.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			AudioItem.playbackPath = path;
			owner.playSaved();
		}
	}
}
