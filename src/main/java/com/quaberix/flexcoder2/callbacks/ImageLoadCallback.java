package com.quaberix.flexcoder2.callbacks;

/**
 * A callback an image item's view keeps for its loads (ItemView.setImageLoadCallback).
 */
public interface ImageLoadCallback {
}
