/*
 * Lets a grid give its cell listener to an item placed in one of its cells.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.callbacks.CellListener;

/**
 * An item inside a grid cell that reports its zoom and pan to the grid.
 */
public interface CellListenerItem {
    void setCellListener(CellListener cellListener);
}
