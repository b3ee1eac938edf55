/*
 * Puts the url under the "url" extra of an intent for OfficeFileDownloaderActivity and starts that
 * activity from the host. The key used here and the key the downloader reads have to match.
 */
package com.quaberix.flexcoder2.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the document url a web item hands over in the office file downloader.
 */
final class OpenDocumentRunnable implements Runnable {

	final DynamicActivity activity;
	private final String url;

	OpenDocumentRunnable(DynamicActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(activity, OfficeFileDownloaderActivity.class);
		Bundle params = new Bundle();
		params.putString("url", url);
		intent.putExtras(params);
		activity.startActivity(intent);
	}
}
