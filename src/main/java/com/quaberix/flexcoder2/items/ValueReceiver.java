/*
 * Receives a single string value.
 */
package com.quaberix.flexcoder2.items;

/**
 * An item that takes a value dispatched to its page (ItemInfo.dispatchValue).
 */
public interface ValueReceiver {
	/**
	 * The meaning of the value is up to each implementer.
	 */
	void setValue(String value);
}
