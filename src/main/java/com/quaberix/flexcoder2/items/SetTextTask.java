/*
 * Copies owner.text into owner.editText once InitEditTask has created it; otherwise, or on any
 * error, nothing changes.
 */
package com.quaberix.flexcoder2.items;

final class SetTextTask implements Runnable {

    final TextItem owner;

    SetTextTask(TextItem textItemView) {
        owner = textItemView;
    }

    @Override
    public final void run() {
        if (owner.editText != null) {
            try {
                owner.editText.setText(owner.text);
            } catch (Exception e) {
            }
        }
    }
}
