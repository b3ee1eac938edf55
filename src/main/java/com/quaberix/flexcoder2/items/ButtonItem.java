/*
 * Button whose label background is a state list built from two image sources, normal and pressed.
 * Sources come from the page XML through readProperty (a cache id plus the node) or at run time
 * through applyProperty (parsed source text). Each run-time change rebuilds the background through
 * initialize, and getPropertyValue serializes the sources back.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.ImageCache;

import org.w3c.dom.Node;

/**
 * BUTTON: a label button with a centred text over its normal image, showing the selected image
 * while pressed. A long press fires On Long Click.
 */
public final class ButtonItem extends LabelButtonItem {

	/**
	 * Both sources start with cache id -1, which the cacheId > 0 test in getDrawable passes over.
	 */
	public ImageSource normalResource = new ImageSource(-1);
	public ImageSource selectedResource = new ImageSource(-1);

	public ButtonItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = buttonType;
		horizontalAlignment = Gravity.CENTER_HORIZONTAL;
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (enabled) {
					fireEvent(EventBinding.onLongClickEvent);
				}
				// Returning enabled consumes the long press only for an enabled button; a disabled
				// one leaves it to the view's default handling.
				return enabled;
			}
		});
	}

	/**
	 * A cached image, or for TYPE_RESOURCE the colour its url holds; null when unset.
	 */
	static Drawable getDrawable(ImageSource source) {
		try {
			if (source.getInputType() == ImageSource.TYPE_RESOURCE) {
				// parseColor takes text such as "#RRGGBB"; a url that is not a colour throws and
				// ends in the null below.
				return new ColorDrawable(Color.parseColor(source.url));
			} else if (source.cacheId > 0) {
				return ImageCache.getDrawableById(source.cacheId);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(normalResourceIdKey) == 0) {
			normalResource.setCacheId(Integer.parseInt(value));
			normalResource.fromXml(propertyNode);
		} else if (name.compareTo(selectedResourceIdKey) == 0) {
			selectedResource.setCacheId(Integer.parseInt(value));
			selectedResource.fromXml(propertyNode);
		} else {
			super.readProperty(name, value, propertyNode);
		}
	}

	@Override
	public boolean applyProperty(String key, String value) {
		if (key.compareTo(normalResourceKey) == 0) {
			normalResource.parseSource(value);
			initialize();
			return true;
		} else if (key.compareTo(selectedResourceKey) == 0) {
			selectedResource.parseSource(value);
			initialize();
			return true;
		}
		return super.applyProperty(key, value);
	}

	@Override
	public String getPropertyValue(String key) {
		// The base class answers first; only keys it leaves unanswered reach the image sources.
		String result = super.getPropertyValue(key);

		if (result == null && key.compareTo(normalResourceKey) == 0) {
			result = normalResource.serialize();
		} else if (result == null && key.compareTo(selectedResourceKey) == 0) {
			result = selectedResource.serialize();
		}

		return result;
	}

	@Override
	public void initialize() {
		super.initialize();
		final Drawable normal = getDrawable(normalResource);
		final Drawable selected = getDrawable(selectedResource);

		// With neither image available, the label keeps the background it already has.
		if (normal != null || selected != null) {
			DynamicActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StateListDrawable states = new StateListDrawable();

					if (selected != null) {
						// The pressed entry goes in before the empty state set, which matches
						// every state, because a StateListDrawable uses the first matching entry;
						// in the other order the normal image would always show.
						states.addState(new int[] { android.R.attr.state_pressed }, selected);
					}

					if (normal != null) {
						states.addState(new int[0], normal);
					}

					label.setBackgroundDrawable(states);
				}
			});
		}
	}
}
