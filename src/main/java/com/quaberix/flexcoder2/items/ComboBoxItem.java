/*
 * Combo box built on the text item. itemText and itemValue are placeholder templates, filled once
 * per row for the choice list and from the bound row (dataContext) for display. Choosing a row, or
 * setting the selected index property, stores the row in selectedRow, calls refreshFromDataSource
 * and then fires the change event.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataSource;

import org.w3c.dom.Node;

/**
 * COMBOBOX: a field showing the selected row of its data source. A tap fires On Drapdown and lists
 * every row by its "Item Text"; choosing one selects that row and fires On Selected Change. The
 * value is the chosen row's "Item Value". Both are texts with "[field]" placeholders.
 */
public final class ComboBoxItem extends TextItem {

	public String itemText = "";
	public String itemValue = "";

	public ComboBoxItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = comboBoxType;
	}

	@Override
	void onEditTextCreated() {
		super.onEditTextCreated();
		openOnTap(this::showChoices);
	}

	public final void showChoices() {
		final DataSource source = loadDataSource();

		// No data source means no event and no list.
		if (source == null) {
			return;
		}

		fireEvent(EventBinding.onDropdownEvent);
		String[] choices = new String[source.getCount()];

		for (int i = 0; i < choices.length; i++) {
			// Every row fills the same itemText template, so "[Name]" gives one entry per row
			// showing that row's Name field.
			choices[i] = resolveBracketedText(source.getRow(i), itemText);
		}

		// A list index is also the row index, since the choices were built in row order.
		DynamicActivity.instance.showListDialog(choices, "", (index, label) -> select(index));
	}

	public final void select(int index) {
		// The row is stored before the refresh and the event run.
		selectedRow = index;
		refreshFromDataSource();
		fireEvent(EventBinding.onSelectedChangeEvent);
	}

	@Override
	void showText() {
		// Not bound to a row: shown as a plain text item.
		if (dataContext == null) {
			super.showText();
		} else {
			text = resolveBracketedText(dataContext, itemText);
			value = resolveBracketedText(dataContext, itemValue);
			DynamicActivity.instance.runOnUiThread(new SetTextTask(this));
		}
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(itemTextKey) == 0) {
			itemText = value;
		} else if (name.compareTo(itemValueKey) == 0) {
			itemValue = value;
		} else {
			super.readProperty(name, value, propertyNode);
		}
	}

	@Override
	public boolean applyProperty(String key, String value) {
		if (key.compareTo(selectedIndexKey) == 0) {
			// A value that is not a number throws NumberFormatException to the caller.
			select(Integer.parseInt(value));
			return true;
		}
		return super.applyProperty(key, value);
	}

	@Override
	public String getPropertyValue(String key) {
		String result = super.getPropertyValue(key);

		if (result == null) {
			if (key.compareTo(selectedIndexKey) == 0) {
				result = "" + selectedRow;
			} else if (key.compareTo(selectedTextKey) == 0) {
				result = text;
			} else if (key.compareTo(selectedValueKey) == 0) {
				result = value;
			}
		}

		return result;
	}
}
