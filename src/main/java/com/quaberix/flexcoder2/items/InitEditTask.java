/*
 * Builds the owner's child views once: an inflated single-line EditText as tall as the owner and
 * designWidth wide, and an ImageView for the icon pinned to the right. owner.onEditTextCreated
 * runs after both are added; if editText already exists nothing happens, so a repeated run is
 * harmless.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.ResourceIds;

final class InitEditTask implements Runnable {

    final TextItem owner;

    InitEditTask(TextItem textItemView) {
        owner = textItemView;
    }

    @Override
    public final void run() {
        try {
            if (owner.editText == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(TextItem.appContext);
                // With a null root, layout attributes from the layout's root are not applied; the
                // params built below decide size and placement.
                owner.editText = (EditText) layoutInflater.inflate(ResourceIds.editTextLayout, null);

                owner.editText.setSingleLine(true);
                owner.editText.setBackgroundColor(Color.TRANSPARENT);
                owner.editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                owner.editText.setTextSize(16);
                owner.editText.setPadding(0, 0, 0, 0);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(owner.designWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                owner.addView(owner.editText, layoutParams);

                owner.iconView = new ImageView(TextItem.appContext);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Tying the icon's top and bottom to the edit text makes its height follow the
                // edit text instead of its own wrap_content height.
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, owner.editText
                        .getId());
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, owner.editText
                        .getId());
                layoutParams
                        .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // FIT_END keeps the image's aspect ratio and pushes it to the right and bottom end
                // of its bounds.
                owner.iconView.setScaleType(ImageView.ScaleType.FIT_END);
                owner.addView(owner.iconView, layoutParams);

                // Reached only after both views exist and are attached; an exception earlier skips
                // it and is only printed.
                owner.onEditTextCreated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
