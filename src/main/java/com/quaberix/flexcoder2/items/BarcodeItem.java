/*
 * A scan is a round trip through the hosting activity. scan stores this item in the static
 * scanning field and starts the scanner with REQUEST_CODE. The activity later passes the result
 * Intent to onScanResult, which clears the field and writes the scanned text into the item's
 * value.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.w3c.dom.Node;

/**
 * BARCODE: a tap opens the barcode scanner app; the code it reads becomes the item's value and
 * fires On Capture Barcode. No scanner app: On Error.
 */
public final class BarcodeItem extends FlexItemView {

	public static int REQUEST_CODE = 4;
	public static String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	// the item waiting for the scanner's result
	static BarcodeItem scanning = null;

	public BarcodeItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = barcodeType;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					onTouched();
					scan();
				}
			}
		});
	}

	@Override
	public void applyPropertyNode(Node node) {
		// Each property comes back through readProperty, which hands every node to the base class,
		// so this item reads nothing of its own.
		readProperties(node);
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		super.applyPropertyNode(propertyNode);
	}

	public final void scan() {
		try {
			scanning = this;
			DynamicActivity.instance.startActivityForResult(new Intent(SCAN_ACTION), REQUEST_CODE);
		} catch (Exception ex) {
			// startActivityForResult throws when no activity handles the action; the slot is
			// cleared so a later result is not given to this item.
			scanning = null;
			fireEvent(EventBinding.onErrorEvent);
		}
	}

	/**
	 * The scanner's answer (DynamicActivity.onActivityResult); a cancelled scan changes nothing.
	 */
	public static void onScanResult(Intent data) {
		BarcodeItem item = scanning;
		scanning = null;

		if (item != null && data != null && data.getStringExtra("SCAN_RESULT") != null) {
			item.applyProperty(valueKey, data.getStringExtra("SCAN_RESULT"));
			item.fireEvent(EventBinding.onCaptureBarcodeEvent);
		}
	}
}
