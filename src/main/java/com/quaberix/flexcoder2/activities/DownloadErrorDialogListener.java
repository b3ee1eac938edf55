/*
 * Any button of the error dialog, whatever its index, dismisses the dialog and then finishes the
 * downloader activity.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

/**
 * Closes the download error dialog and the downloader with it.
 */
final class DownloadErrorDialogListener implements DialogInterface.OnClickListener {

	final OfficeFileDownloaderActivity activity;

	DownloadErrorDialogListener(OfficeFileDownloaderActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
