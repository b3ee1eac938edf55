/*
 * Single callback an item uses to report an event name to its action.
 */
package com.quaberix.flexcoder2.items;

/**
 * What an item tells of the action that drives it (PhotoItem reports On Success / On Error).
 */
public interface ItemAction {
	void fireEvent(String eventName);
}
