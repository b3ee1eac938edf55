/*
 * Empties a PageStackItem, removing all its child views and making its background transparent;
 * clearStack posts it after resetting currentPage to -1.
 */
package com.quaberix.flexcoder2.items;

final class ClearViewsTask implements Runnable {

    final PageStackItem owner;

    ClearViewsTask(PageStackItem pageStackItem) {
        owner = pageStackItem;
    }

    @Override
    public final void run() {
        try {
            owner.removeAllViews();
            owner.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
