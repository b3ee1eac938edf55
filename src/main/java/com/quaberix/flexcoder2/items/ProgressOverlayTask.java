/*
 * Runs on the UI thread to put a centered loading view over an ImageItem while its image loads,
 * doing nothing unless the item's showProgress is set.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.gallery.LoadingView;

final class ProgressOverlayTask implements Runnable {
    final ImageItem item;

    ProgressOverlayTask(ImageItem item) {
        this.item = item;
    }

    public final void run() {
        if (item.showProgress) {
            if (item.progressView == null) {
                item.progressView = new LoadingView(ImageItem.appContext);
            }
            // Removing first keeps a repeated run from adding a view that already has a parent.
            item.removeView(item.progressView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            item.addView(item.progressView, params);
        }
    }
}
