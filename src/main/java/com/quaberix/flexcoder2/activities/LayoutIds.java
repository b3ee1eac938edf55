/*
 * Gives the phone and tablet main layouts, the video player and the file downloader layout a
 * public name that any package can read.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.sakarya.activities.R;

/**
 * Holds the layout resource ids.
 */
public final class LayoutIds {
	public static final int phoneMain = R.layout.phone_main;
	public static final int tabletMain = R.layout.tablet_main;
	public static final int videoPlayer = R.layout.video_player;
	public static final int fileDownloader = R.layout.file_downloader;
}
