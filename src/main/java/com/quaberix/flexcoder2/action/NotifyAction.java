/*
 * One callback carries the outcome as an event name, so the implementer decides what each name
 * runs.
 */
package com.quaberix.flexcoder2.action;

/**
 * What MediaPickerItem tells of the action that started the pick (On Success / On Error).
 */
public interface NotifyAction {
	void notifyEvent(String eventName);
}
