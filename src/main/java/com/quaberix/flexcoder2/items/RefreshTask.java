package com.quaberix.flexcoder2.items;

final class RefreshTask implements Runnable {
  final ImageItem item;

  RefreshTask(ImageItem ImageItem) {
    this.item = ImageItem;
  }

  @Override
  public final void run() {
    // The returned width is discarded here.
    item.getLayoutWidth();
  }
}
