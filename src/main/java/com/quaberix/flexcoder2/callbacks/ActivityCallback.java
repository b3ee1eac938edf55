/*
 * NotifyCallbackRunnable calls this on the UI thread, and only while a callback is set.
 */
package com.quaberix.flexcoder2.callbacks;

/**
 * Told by the host activity (DynamicActivity.notifyCallback) the name of a callback to run.
 */
public interface ActivityCallback {
    void onCallback(String name);
}
