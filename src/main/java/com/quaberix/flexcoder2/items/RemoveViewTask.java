/*
 * Removes the item's progress view from the item when run, if one exists.
 */
package com.quaberix.flexcoder2.items;

final class RemoveViewTask implements Runnable {
  final ImageItem item;

  RemoveViewTask(ImageItem item) {
    this.item = item;
  }

  @Override
  public final void run() {
    if (item.progressView != null)
      item.removeView(item.progressView);
  }
}
