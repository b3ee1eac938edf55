/*
 * Sizes and places the owner's icon view from owner.style, pinning it to the parent's left or
 * right edge and centring it vertically, then optionally sets a new image; any failure is
 * swallowed, leaving the icon as it was.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

final class ApplyIconLayoutTask implements Runnable {

    private final Drawable drawable;
    final TextItem owner;

    ApplyIconLayoutTask(TextItem textItemView, Drawable drawable) {
        owner = textItemView;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        try {
            boolean end = owner.style.isRightAligned();
            int margin = owner.style.getMarginPixels();
            int width = owner.style.getWidthPixels();
            int height = owner.style.getHeightPixels();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Only the parent edge rule differs between the branches; the same margin is applied
            // on both horizontal sides either way.
            if (end) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(margin, 0, margin, 0);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(margin, 0, margin, 0);
            }
            owner.iconView.setLayoutParams(layoutParams);

            // A null drawable only re-lays out the icon and keeps whatever image it already shows.
            if (drawable != null) {
                owner.iconView.setImageDrawable(drawable);
            }
        } catch (Exception e) {
        }
    }

}
