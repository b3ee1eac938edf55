/*
 * onLoadStart comes first; onLoadComplete follows once the image is on the view.
 */
package com.quaberix.flexcoder2.callbacks;

/**
 * Told by the image loader when a load into an item's view starts and when its image is set.
 */
public interface ImageListener {
    void onLoadStart();

    void onLoadComplete();
}
