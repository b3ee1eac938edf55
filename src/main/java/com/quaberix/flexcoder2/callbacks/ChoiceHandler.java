/*
 * index is the entry's position and label is its text, as ListChoiceListener passes them.
 */
package com.quaberix.flexcoder2.callbacks;

/**
 * Told which entry of a list dialog (DynamicActivity.showListDialog) was chosen.
 */
public interface ChoiceHandler {
    void onChoice(int index, String label);
}
