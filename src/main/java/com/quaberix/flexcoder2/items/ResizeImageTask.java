/*
 * Shows the item's bitmap at a scaled size. When run with a bitmap present, it scales the bitmap's
 * dimensions by scalePercent, or under stretchToFit uses the computed item size less the margins.
 * It maps the item's gravity to RelativeLayout rules as ApplyLayoutTask does, then sets the params
 * before the bitmap.
 */
package com.quaberix.flexcoder2.items;

import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ResizeImageTask implements Runnable {
  final ImageItem item;

  ResizeImageTask(ImageItem item) {
    this.item = item;
  }

  @Override
  public final void run() {
    if (item.bitmap != null) {
      // Integer percent scaling truncates: scalePercent 50 on a 401 by 300 bitmap gives 200 by
      // 150.
      int width = item.scalePercent * item.bitmap.getWidth() / 100;
      int height = item.scalePercent * item.bitmap.getHeight() / 100;
      int relLeft = DynamicActivity.instance.parseDimension(item.marginLeft);
      int relRight = DynamicActivity.instance.parseDimension(item.marginRight);
      int relTop = DynamicActivity.instance.parseDimension(item.marginTop);
      int relBottom = DynamicActivity.instance
          .parseDimension(item.marginBottom);
      // stretchToFit discards the scaled size entirely; the margins are parsed either way but only
      // used here.
      if (item.stretchToFit) {
        width = item.computeWidth() - (relLeft + relRight);
        height = item.computeHeight() - (relTop + relBottom);
      }
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          width, height);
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
      // The bitmap is set after the new params, so it is shown at the size just computed.
      item.imageView.setImageBitmap(item.bitmap);
    }
  }
}
