/*
 * Edit box on the text item whose hooks are attached in onEditTextCreated. A text watcher copies
 * typed text into text and value and fires the event, and a focus listener makes the item current.
 * refreshLayout applies the mask whenever masked is set; hideKeyboard is a static helper for
 * whatever view has the focus.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.w3c.dom.Node;

/**
 * EDITBOX: an edit field whose typed text is the item's value. Typing fires On Text Change, and
 * the field becomes the current item when it gets the focus. With "Mask Enable" the text is
 * hidden as in a password field.
 */
public final class EditBoxItem extends TextItem {

	public boolean masked = false;

	public EditBoxItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = editBoxType;
	}

	/**
	 * Hides the soft keyboard of the view that has the focus, e.g. before a page changes.
	 */
	public static void hideKeyboard() {
		View focused = DynamicActivity.instance.getCurrentFocus();

		// With no focused view there is no keyboard to hide.
		if (focused != null) {
			InputMethodManager manager = (InputMethodManager) DynamicActivity.instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	@Override
	void onEditTextCreated() {
		super.onEditTextCreated();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// text set by the item itself is already the value
				if (s.toString().compareTo(text) != 0) {
					text = s.toString();
					// Typed text is taken as it is, with no placeholder filling.
					value = text;
					fireEvent(EventBinding.onTextChangeEvent);
				}
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Losing the focus leaves the current item as it is.
					ItemInfo.setCurrent(EditBoxItem.this);
				}
			}
		});
	}

	@Override
	void refreshLayout() {
		super.refreshLayout();

		if (masked) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(maskEnableKey) == 0) {
			// "true" in any letter case masks the field; any other text leaves it plain.
			masked = Boolean.parseBoolean(value);
		} else {
			super.readProperty(name, value, propertyNode);
		}
	}
}
