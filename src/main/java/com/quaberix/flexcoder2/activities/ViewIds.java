/*
 * Code that inflates one of these layouts finds its views by these ids. When an id changes in a
 * layout, its reference here must change with it.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.sakarya.activities.R;

/**
 * Holds the view ids of the layouts in LayoutIds.
 */
public final class ViewIds {
	public static final int rootLayout = R.id.rootLayout;
	public static final int videoView = R.id.videoView;
	public static final int videoProgressBar = R.id.videoProgressBar;
	public static final int downloadProgressBar = R.id.downloadProgressBar;
	public static final int downloadStatusText = R.id.downloadStatusText;
}
