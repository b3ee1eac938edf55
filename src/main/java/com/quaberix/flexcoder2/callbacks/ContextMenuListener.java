/*
 * Implementers receive the selected MenuItem and answer with a boolean result, like the platform's
 * own menu selection methods.
 */
package com.quaberix.flexcoder2.callbacks;

import android.view.MenuItem;

/**
 * Told the context menu item the host activity's user selected.
 */
public interface ContextMenuListener {
    boolean onItemSelected(MenuItem item);
}
