/*
 * DownloadTask stores DOWNLOAD_SUCCESS in the activity's downloadState after a complete save.
 */
package com.quaberix.flexcoder2.activities;

/**
 * How the office file download ended.
 */
enum DownloadState {
	DOWNLOAD_SUCCESS, DOWNLOAD_CANCEL
}
