/*
 * onScaleStart and onScaleFinish bracket a pinch. Each edge call reports that one side of the
 * image has been reached.
 */
package com.quaberix.flexcoder2.callbacks;

/**
 * Told by a zoomable image inside a grid cell when a pinch starts or ends and when the image is
 * panned to one of its edges, so the grid's scrollers give up or take back touches.
 */
public interface CellListener {
    void onScaleStart();

    void onImageTop();

    void onImageBottom();

    void onImageLeft();

    void onImageRight();

    void onScaleFinish();
}
