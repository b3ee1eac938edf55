/*
 * Every callback is an empty default, so a subclass overrides only the ones it uses. After
 * cancelRequests, no callback still pending is called.
 */
package com.quaberix.flexcoder.net;

/**
 * Receives the outcome of one HttpRequester request on the UI thread: onStart, then onResponse
 * with the whole reply body, or onError when the request fails or the server answers an error
 * status.
 */
public abstract class ResponseHandler {

	public ResponseHandler() {
	}

	public void onStart() {
	}

	public void onError(Throwable error) {
	}

	public void onResponse(byte[] body) {
	}
}
