/*
 * Handles the reply to the raw-body branch of DataLoader.postData. The start is logged at error
 * level and a failure goes to the callback. A body is stripped of its 8-byte prefix, decoded and
 * applied through saveData.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder2.callbacks.LoadCallback;

import android.util.Log;

final class PostHandler extends ResponseHandler {
    private final LoadCallback callback;
    final DataLoader owner;

    PostHandler(DataLoader owner, LoadCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        Log.e("UTL:", "post data started..");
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
