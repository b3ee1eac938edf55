package com.quaberix.flexcoder2.items;

final class RefreshTask implements Runnable {
  final ImageItem item;

  RefreshTask(ImageItem item) {
    this.item = item;
  }

  @Override
  public final void run() {
    // A finished download is shown by loading the image again.
    item.loadImage();
  }
}
