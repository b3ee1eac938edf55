/*
 * Label item holding an AutoResizeTextView that fills the item. XML properties set alignment,
 * auto-fit and font size. showText fills the text from rawValue and the bound row, then sets text,
 * gravity and style on the UI thread through the static applyTextStyle, which the check box also
 * uses for its own view. getDesignWidth and getDesignHeight measure the text for sizing.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.FontCache;

import org.w3c.dom.Node;

/**
 * LABEL: a text, "[field]" placeholders filled from the bound row, aligned in the item box. With
 * AutoFit the text shrinks to fit. Base class of the button items.
 */
public class LabelItem extends FlexItemView {

	AutoResizeTextView label;
	public String text = "";
	/**
	 * Gravity flags, joined with verticalAlignment by bitwise or, e.g. LEFT | CENTER_VERTICAL.
	 */
	int horizontalAlignment = Gravity.LEFT;
	int verticalAlignment = Gravity.CENTER_VERTICAL;
	/**
	 * Null leaves the size to the style; otherwise it holds dimension text for
	 * DynamicActivity.parseDimension.
	 */
	public String fontSize = null;

	public LabelItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = labelType;
		label = new AutoResizeTextView(context);
		label.setGravity(horizontalAlignment | verticalAlignment);
		addView(label, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Font and colour come from the item's style ("Text Font" is "name;…;size") and TextColor; a
	 * FontSize value wins over the style's size. The item margins become the text padding.
	 */
	static void applyTextStyle(FlexItemView item, TextView view, String fontSize) {
		try {
			// If this fails, the view keeps its colour and the rest of the styling still runs.
			view.setTextColor(item.getTextColor());
		} catch (Exception ex) {
		}

		if (item.styleText != null) {
			Typeface typeface = FontCache.instance.getTypeface(item.styleText);

			if (typeface != null) {
				view.setTypeface(typeface);
			}

			try {
				// setTextSize(float) takes scaled pixels; a style without a parsable size keeps
				// the current size.
				view.setTextSize(parseFontSize(item.styleText));
			} catch (Exception ex) {
			}
		}

		if (fontSize != null) {
			// Raw pixels from parseDimension, set after the style's size so that it overrides it.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicActivity.instance.parseDimension(fontSize));
		}

		view.setPadding(DynamicActivity.instance.parseDimension(item.marginLeft),
				DynamicActivity.instance.parseDimension(item.marginTop),
				DynamicActivity.instance.parseDimension(item.marginRight),
				DynamicActivity.instance.parseDimension(item.marginBottom));
		view.setEnabled(item.enabled);
	}

	/**
	 * Fills the placeholders of the loaded text from the bound row; the result is also the item's
	 * value. The view is updated on the UI thread.
	 */
	void showText() {
		text = resolveBracketedText(dataContext, rawValue);
		// Assigned on the calling thread before posting, so the value is current at once while the
		// view updates later.
		value = text;
		DynamicActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
				label.setGravity(horizontalAlignment | verticalAlignment);
				applyTextStyle(LabelItem.this, label, fontSize);
			}
		});
	}

	@Override
	public void initialize() {
		super.initialize();

		// like a picture, a label takes taps only when On Touch has actions; the button items
		// have their own
		if (!hasOnClickListeners() && getOrCreateEvent(EventBinding.onTouchEvent).getActionCount() > 0) {
			setOnClickListener(new ItemClickForwarder(this));
		}
	}

	@Override
	public void applyPropertyNode(Node node) {
		readProperties(node);
	}

	/**
	 * The label's properties; the button items read theirs first, the rest go to the base class.
	 */
	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(textHorizontalAlignmentKey) == 0) {
			horizontalAlignment = DynamicActivity.parseGravity(value, false);
		} else if (name.compareTo(textVerticalAlignmentKey) == 0) {
			verticalAlignment = DynamicActivity.parseGravity(value, true);
		} else if (name.compareTo(autoFitKey) == 0) {
			// Sets the text view's own enabled field, not the item's enabled state.
			label.enabled = Boolean.parseBoolean(value);
		} else if (name.compareTo(fontSizeKey) == 0) {
			fontSize = value;
		} else {
			super.applyPropertyNode(propertyNode);
		}
	}

	@Override
	public boolean applyProperty(String key, String value) {
		boolean handled = super.applyProperty(key, value);

		// FontSize redraws at once; the base class is still asked first so its answer stands for
		// other keys.
		if (key.compareTo(fontSizeKey) == 0) {
			fontSize = value;
			showText();
			handled = true;
		}

		return handled;
	}

	@Override
	public String getPropertyValue(String key) {
		String result = super.getPropertyValue(key);

		if (result == null && key.compareTo(fontSizeKey) == 0) {
			result = fontSize;
		}

		return result;
	}

	/**
	 * The size of the text, used by the wrapContent rules.
	 */
	@Override
	public int getDesignWidth() {
		// The text width is rounded up and the horizontal padding added: 41.2 px of text with 8 px
		// padding on each side gives 42 + 16 = 58.
		return (int) Math.ceil(label.getPaint().measureText(text)) + label.getPaddingLeft() + label.getPaddingRight();
	}

	@Override
	public int getDesignHeight() {
		// One line's height plus vertical padding; text that wraps onto more lines is not counted.
		return label.getLineHeight() + label.getPaddingTop() + label.getPaddingBottom();
	}
}
