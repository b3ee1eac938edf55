/*
 * Check box item that keeps its own checked flag next to the widget. XML reads and applyProperty
 * only set the flag and the raw text. showText then copies both onto the widget on the UI thread
 * and applies the shared label styling, so the widget always follows the flag.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.w3c.dom.Node;

/**
 * CHECKBOX: a check box with the value as its text ("[field]" placeholders filled from the bound
 * row). "Is Check" holds its state; each change by the user fires On Change.
 */
public final class CheckBoxItem extends FlexItemView {

	CheckBox checkBox;
	public boolean checked = false;

	public CheckBoxItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = checkBoxType;
		checkBox = new CheckBox(context);
		addView(checkBox, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// a state set by the item itself fires nothing
				if (isChecked != checked) {
					checked = isChecked;
					fireEvent(EventBinding.onChangeEvent);
				}
			}
		});
	}

	@Override
	void showText() {
		// Only the value is filled here; unlike a label, this item keeps no separate text field.
		value = resolveBracketedText(dataContext, rawValue);
		DynamicActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkBox.setText(value);
				checkBox.setChecked(checked);
				// Null font size: only the style's size applies, as this item reads no FontSize of
				// its own.
				LabelItem.applyTextStyle(CheckBoxItem.this, checkBox, null);
			}
		});
	}

	@Override
	public void applyPropertyNode(Node node) {
		readProperties(node);
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(isCheckKey) == 0) {
			checked = Boolean.parseBoolean(value);
		} else {
			super.applyPropertyNode(propertyNode);
		}
	}

	@Override
	public boolean applyProperty(String key, String value) {
		// The base class is asked first so shared keys still apply; Is Check is then handled here,
		// and any handled key redraws the widget.
		boolean handled = super.applyProperty(key, value);

		if (key.compareTo(isCheckKey) == 0) {
			checked = Boolean.parseBoolean(value);
			handled = true;
		}

		if (handled) {
			showText();
		}

		return handled;
	}

	@Override
	public String getPropertyValue(String key) {
		String result = super.getPropertyValue(key);

		if (result == null && key.compareTo(isCheckKey) == 0) {
			// Reported as "true" or "false".
			result = "" + checked;
		}

		return result;
	}
}
