/*
 * Shows the owner's current page: the screen found for currentPage is initialized, resized to the
 * owner's computed size, and laid out inside the owner after the owner's background is updated.
 * With no matching screen the owner is left unchanged.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ShowPageTask implements Runnable {

    final PageStackItem owner;

    ShowPageTask(PageStackItem pageStackItem) {
        owner = pageStackItem;
    }

    @Override
    public final void run() {
        try {
            ItemInfo contentItem =
                    DynamicActivity.instance.screenManager
                            .findScreenById(owner.currentPage);
            if (contentItem != null) {
                contentItem.initialize();
                // Resizing happens before layoutInto, so the content is attached already at the
                // container's size.
                contentItem.resizeAndRelayout(owner.computeWidth(),
                        owner.computeHeight());
                owner.updateBackground();
                contentItem.layoutInto((RelativeLayout) owner.self);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
