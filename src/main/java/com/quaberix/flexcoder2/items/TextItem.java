/*
 * Base for items that show their value in an EditText, optionally with an icon. The constructor
 * posts field creation to the UI thread, so editText stays null until then. Once it exists,
 * onEditTextCreated applies the text and padding. Later, showText resolves the value off or on any
 * thread and posts the display. Subclasses read their own properties through readProperty and hand
 * the rest to FlexItemView.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.ImageCache;

import org.w3c.dom.Node;

/**
 * Base of the items shown in an edit field (InitEditTask) with an optional icon from the style
 * ("Icon Resource" and its margin, alignment and size). The field shows the value, "[field]"
 * placeholders filled from the bound row; the item margins are its padding.
 */
public abstract class TextItem extends FlexItemView {

	/**
	 * Null until InitEditTask has run on the UI thread.
	 */
	public EditText editText;
	/**
	 * The resolved text, which is also copied into value.
	 */
	public String text = "";
	public ImageView iconView;

	public TextItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		// Creation is posted, so code right after the constructor cannot rely on editText yet.
		DynamicActivity.instance.runOnUiThread(new InitEditTask(this));
	}

	/**
	 * Runs on the UI thread once the field and the icon exist.
	 */
	void onEditTextCreated() {
		// Runs both tasks directly rather than posting them, because this is already on the UI
		// thread.
		new SetTextTask(this).run();
		new ApplyPaddingTask(this).run();
	}

	/**
	 * For the fields filled by a chooser: the field is read-only and a tap opens the chooser
	 * while the item is enabled.
	 */
	final void openOnTap(final Runnable chooser) {
		// With no focus and no key listener, the soft keyboard never opens, so the value changes
		// only through the chooser.
		editText.setFocusable(false);
		editText.setKeyListener(null);
		editText.setOnClickListener(v -> {
			// enabled is read at each tap, so disabling the item later blocks the chooser without
			// resetting the listener.
			if (enabled) {
				chooser.run();
			}
		});
	}

	/**
	 * Sizes the field to the item and applies the style, the icon and the line count. UI thread.
	 */
	void refreshLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		// Only the width is set from designWidth; the height and the other params stay as they
		// were.
		params.width = designWidth;
		editText.setLayoutParams(params);
		LabelItem.applyTextStyle(this, editText, null);

		ImageSource icon = style != null ? style.getIconImage() : null;

		// With no style, or a style without an icon, the icon layout is left untouched.
		if (icon != null) {
			new ApplyIconLayoutTask(this, ImageCache.getDrawableById(icon.cacheId)).run();
		}

		new UpdateMaxLinesTask(this).run();
	}

	void showText() {
		// Placeholders are filled against the current dataContext, so the text shown follows the
		// bound row at the time of the call.
		text = resolveBracketedText(dataContext, rawValue);
		value = text;
		// text and value are set on the calling thread, and only the view update is posted.
		DynamicActivity.instance.runOnUiThread(new SetTextTask(this));
	}

	@Override
	public void updateLayout() {
		super.updateLayout();

		// Before InitEditTask runs there is no field to pad; onEditTextCreated applies the padding
		// later.
		if (editText != null) {
			DynamicActivity.instance.runOnUiThread(new ApplyPaddingTask(this));
		}
	}

	@Override
	public void applyPropertyNode(Node node) {
		readProperties(node);
	}

	/**
	 * Hook for the properties of each kind of field; the rest go to the base class.
	 */
	void readProperty(String name, String value, Node propertyNode) {
		// The default sends every property to FlexItemView; subclasses override this to catch
		// their own names first.
		super.applyPropertyNode(propertyNode);
	}
}
