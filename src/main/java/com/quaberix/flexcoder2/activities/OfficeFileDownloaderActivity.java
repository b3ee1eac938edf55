/*
 * Downloads the file named by the "url" extra through DownloadTask while a progress bar and status
 * text show its progress. onCreate starts the task at once. A back press marks the state as
 * cancelled, disconnects the task's connection, cancels the task, deletes the file at downloadPath
 * and finishes. showDownloadError shows the failure title with a single OK button handled by
 * DownloadErrorDialogListener.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class OfficeFileDownloaderActivity extends Activity{

	static String downloadPath = null;

	boolean isActive = true;
	private ProgressBar progressBar;

	/**
	 * Stays DOWNLOAD_SUCCESS until a back press changes it to DOWNLOAD_CANCEL.
	 */
	DownloadState downloadState = DownloadState.DOWNLOAD_SUCCESS;

	/**
	 * Static helper that reads the activity's private texts, so the caller passes the activity
	 * whose download failed.
	 */
	static void showDownloadError(OfficeFileDownloaderActivity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(activity.failureMessage);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.okButtonText, new DownloadErrorDialogListener(activity));
		dialog.show();
	}

	@Override
	public void onBackPressed(){ 
		if (downloadTask != null) {   
	        downloadState = DownloadState.DOWNLOAD_CANCEL;
			downloadTask.connection.disconnect();
	        downloadTask.cancel(true);
		    File file = new File(downloadPath);
		    file.delete();

		    finish(); 
	    }
	 	super.onBackPressed();
	    
	}
	DownloadTask downloadTask;
	static int sessionCount = 0;
	String storedUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	super.onCreate(savedInstanceState);
	 	
	 	setContentView(LayoutIds.fileDownloader);
	 	progressBar = (ProgressBar) findViewById(ViewIds.downloadProgressBar);
	 	statusText = (TextView) findViewById(ViewIds.downloadStatusText);
	 	
	 	Bundle bundle = getIntent().getExtras();
	    
	 	String url = bundle.getString("url"); 
	 	
	 	 downloadTask = new DownloadTask(this,progressBar);
	 	 downloadTask.execute(url);      
	}

	private TextView statusText;

	private final String failureMessage = "HATA: Dosya indirilemedi..";
	private final String okButtonText = "TAMAM";

	int pendingCount;

	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}

}
