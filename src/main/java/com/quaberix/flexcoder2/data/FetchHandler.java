/*
 * Handles the reply to DataLoader.fetchData. A failure is wrapped in an Exception and sent to the
 * callback. A body is stripped of its 8-byte prefix, decoded by decodeText and applied through
 * saveData, which then reports "Ok".
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder.net.ResponseHandler;
import com.quaberix.flexcoder2.callbacks.LoadCallback;

final class FetchHandler extends ResponseHandler {
    private final LoadCallback callback;
    final DataLoader owner;

    FetchHandler(DataLoader owner, LoadCallback callback) {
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
    	
        // skip the 8-byte length prefix
        String text = new String(data, 8, data.length - 8);
        String decoded = DataLoader.decodeText(text);
        DataLoader.saveData(decoded, this.callback);
        
    }
}
