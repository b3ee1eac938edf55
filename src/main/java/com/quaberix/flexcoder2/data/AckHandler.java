/*
 * Receives the reply to a form post sent by DataLoader.postData. A failure reaches the caller's
 * callback through notifyError. A successful body loses its first 8 bytes, is decoded with
 * decodeText and is passed to saveData.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder2.callbacks.LoadCallback;

final class AckHandler extends ResponseHandler {
    private final LoadCallback callback;
    final DataLoader owner;

    AckHandler(DataLoader owner, LoadCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onError(Throwable error) {
        DataLoader.notifyError(new Exception(error), this.callback);
    }

    @Override
    public final void onResponse(byte[] data) {
        String text = new String(data, 8, data.length - 8);
        String decoded = DataLoader.decodeText(text);
        DataLoader.saveData(decoded, this.callback);
    }
}
