/*
 * Starts loading an item's image and sizes its view inside a RelativeLayout. When run, it clears
 * the view background. It sets the shared image loader's size to the item's computed dimensions,
 * then hands the loader the source URL, the target view, the progress flag, the error bitmap and
 * the item as callback. Finally it builds layout params from the computed size and the item's
 * alignment and applies them to the image view.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ApplyLayoutTask implements Runnable {
  final ImageItem item;

  ApplyLayoutTask(ImageItem item) {
    this.item = item;
  }

  @Override
  public final void run() {
    item.imageView.setBackgroundColor(Color.TRANSPARENT);
    ItemView activeView = item.imageView;
    String srcUrl = item.source.url;
    Bitmap defIcon = item.errorSource.getBitmap();
    int dstWidth = item.computeWidth();
    int dstHeight = item.computeHeight();
    boolean showProgress = item.showProgress;
    ImageItem loadCallback = item.self;
    try {
      // The size is set on the loader before load is called, and any exception from either call is
      // only printed, so the layout params below are still applied.
      DynamicActivity.instance.getImageLoader().setSize(dstWidth, dstHeight);
      DynamicActivity.instance.getImageLoader().load(srcUrl, activeView,
          showProgress, defIcon, loadCallback);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    int actualWidth = item.computeWidth();
    int actualHeight = item.computeHeight();
    int relLeft = DynamicActivity.instance.parseDimension(item.marginLeft);
    int relRight = DynamicActivity.instance.parseDimension(item.marginRight);
    int relTop = DynamicActivity.instance.parseDimension(item.marginTop);
    int relBottom = DynamicActivity.instance.parseDimension(item.marginBottom);
    // With stretchToFit the margins come off the size: a computed width of 300 with left 10 and
    // right 20 gives 270.
    if (item.stretchToFit) {
      actualWidth -= (relLeft + relRight);
      actualHeight -= (relTop + relBottom);
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        actualWidth, actualHeight);
    // Only one vertical rule is added, and a gravity value other than these three adds none.
    if (item.verticalAlignment == Gravity.CENTER_VERTICAL)
      params.addRule(RelativeLayout.CENTER_VERTICAL);
    else if (item.verticalAlignment == Gravity.TOP)
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    else if (item.verticalAlignment == Gravity.BOTTOM)
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    if (item.horizontalAlignment == Gravity.CENTER_HORIZONTAL)
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    else if (item.horizontalAlignment == Gravity.LEFT)
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    else if (item.horizontalAlignment == Gravity.RIGHT)
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    item.imageView.setLayoutParams(params);
  }
}
