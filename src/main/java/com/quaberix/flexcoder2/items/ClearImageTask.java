/*
 * Empties the item's image view by giving it a null bitmap when run.
 */
package com.quaberix.flexcoder2.items;

final class ClearImageTask implements Runnable {
  final ImageItem item;

  ClearImageTask(ImageItem item) {
    this.item = item;
  }

  @Override
  public final void run() {
    item.imageView.setImageBitmap(null);
  }
}
