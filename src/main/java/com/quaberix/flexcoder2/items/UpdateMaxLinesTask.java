/*
 * Fits the owner's edit text to its height: the count of whole lines that fit picks single-line
 * vertical centring or multi-line top alignment.
 */
package com.quaberix.flexcoder2.items;

import android.view.Gravity;

final class UpdateMaxLinesTask implements Runnable {

    final TextItem owner;

    UpdateMaxLinesTask(TextItem textItemView) {
        owner = textItemView;
    }

    @Override
    public final void run() {
        try {
            if (owner.editText != null) {
                int lineHeight = owner.editText.getLineHeight();
                int heightDesign = owner.computeHeight();
                // Example: height 100 with line height 40 gives 2 and stays single-line; 130 gives
                // 3 and allows three lines from the top. A zero line height throws and is only
                // logged.
                int maxLines = heightDesign / lineHeight;

                if (maxLines <= 0) {
                    maxLines = 1;
                }

                if (maxLines <= 2) {
                    owner.editText.setMaxLines(1);
                    owner.editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    owner.editText.setMaxLines(maxLines);
                    owner.editText.setGravity(Gravity.TOP | Gravity.LEFT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
