/*
 * Converts the owner's four margin strings to pixels through
 * DynamicActivity.instance.parseDimension, applies them as inner padding of owner.editText, then
 * asks the owner to refresh its layout.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ApplyPaddingTask implements Runnable {

    final TextItem owner;

    ApplyPaddingTask(TextItem textItemView) {
        owner = textItemView;
    }

    @Override
    public final void run() {
        try {
            int marginLeft =
                    DynamicActivity.instance.parseDimension(owner.marginLeft);
            int marginRight =
                    DynamicActivity.instance.parseDimension(owner.marginRight);
            int marginTop =
                    DynamicActivity.instance.parseDimension(owner.marginTop);
            int marginBottom =
                    DynamicActivity.instance.parseDimension(owner.marginBottom);

            // The existing params are read and set back unchanged, which re-submits them to the
            // view along with the new padding.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) owner.editText.getLayoutParams();
            // setPadding takes left, top, right, bottom, so the parsed values are passed in a
            // different order from the one they were read in.
            owner.editText.setPadding(marginLeft, marginTop, marginRight,
                    marginBottom);
            owner.editText.setLayoutParams(layoutParams);

            owner.refreshLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
