/*
 * doInBackground streams the url into a file named after the url's last path segment, and records
 * its path in the static downloadPath. onProgressUpdate and onPostExecute run on the UI thread:
 * they move the bar, then open the file with an ACTION_VIEW intent typed by its extension. The
 * Boolean result carries success from the background thread to onPostExecute. Every failure there
 * ends in showDownloadError.
 */
package com.quaberix.flexcoder2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the document at the url into the app's cache folder (downloadPath), showing the
 * percentage done on the progress bar, then opens it in a viewer. A failed download shows the
 * downloader's error dialog.
 */
final class DownloadTask extends AsyncTask {

	final OfficeFileDownloaderActivity activity;
	private final ProgressBar progressBar;
	HttpURLConnection connection;

	DownloadTask(OfficeFileDownloaderActivity activity, ProgressBar progressBar) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {
			String url = (String) params[0];
			String name = Uri.parse(url).getLastPathSegment();
			// The external cache is preferred. getExternalCacheDir returns null when external
			// storage is unavailable, and the internal cache is used in that case.
			File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), name);
			// The path is stored before connecting, so onPostExecute opens the same file. Because
			// the field is static, a later download replaces it.
			OfficeFileDownloaderActivity.downloadPath = file.getAbsolutePath();

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			// Any status other than 200 fails before the file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Boolean.FALSE;
			}
			// getContentLength is -1 when the server sends no length. In that case no progress is
			// published, and the bar only jumps to 100 on success.
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int total = 0;
			int read;
			// isCancelled is checked after each read, so a cancel stops the copy within one 4 KB
			// buffer.
			while ((read = in.read(buffer)) != -1 && !isCancelled()) {
				out.write(buffer, 0, read);
				total += read;
				if (length > 0) {
					// The percentage comes from the bytes read so far: 2048 of 8192 bytes gives
					// 25.
					publishProgress(Integer.valueOf(total * 100 / length));
				}
			}
			out.close();
			in.close();
			// The result is false when the task was cancelled, so a partial file never counts as a
			// success.
			return Boolean.valueOf(!isCancelled());
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		progressBar.setProgress(((Integer) values[0]).intValue());
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (((Boolean) result).booleanValue()) {
			activity.downloadState = DownloadState.DOWNLOAD_SUCCESS;
			progressBar.setProgress(100);
			File file = new File(OfficeFileDownloaderActivity.downloadPath);
			// The MIME type is looked up from the file name's extension: "report.pdf" gives "pdf".
			// An unknown extension gives a null type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// With no app to view the type, the error dialog appears even though the file was
				// saved.
				OfficeFileDownloaderActivity.showDownloadError(activity);
			}
		} else {
			OfficeFileDownloaderActivity.showDownloadError(activity);
		}
	}
}
