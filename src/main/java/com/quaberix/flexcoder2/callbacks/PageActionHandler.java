/*
 * All three methods take the cell's row index. Focus and selection also return a boolean to the
 * cell.
 */
package com.quaberix.flexcoder2.callbacks;

/**
 * Receives the taps and presses of a grid cell, by the cell's row index.
 */
public interface PageActionHandler {
    void selectPageIndex(int index);

    boolean onItemFocus(int index);

    boolean onItemSelected(int index);
}
