/*
 * Receives a load's bytes, or its exception with an auto-retry flag.
 */
package com.quaberix.flexcoder2.callbacks;

public interface LoadCallback {
    void onData(byte[] data);

    void onError(Exception ex, boolean autoRetry);
}
