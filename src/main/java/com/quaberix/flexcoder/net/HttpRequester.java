/*
 * Runs each GET or POST as a FutureTask on the shared AsyncTask thread pool, with a main-looper
 * Handler that delivers every callback. send first registers the task under its Context in the
 * static requests map. It then queues onStart and starts the task, and request does the blocking
 * HttpURLConnection work on the pool thread. Each callback checks the task's cancelled flag when
 * it runs, so cancelRequests only has to cancel the tasks it takes out of the map. Every read or
 * write of the map happens while holding the map's own lock.
 */
package com.quaberix.flexcoder.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;

/**
 * Asynchronous HTTP GET and POST on background threads. Each request's handler is called on the
 * UI thread. Requests are kept per Context so that cancelRequests can drop them; a cancelled
 * request calls its handler no more.
 */
public final class HttpRequester {

	/**
	 * Maps a Context to a Vector of its FutureTasks. Because the keys are weak, a Context that
	 * nothing else references drops out together with its list. Finished tasks are pruned from a
	 * list only when another request is sent for the same Context.
	 */
	private static final WeakHashMap requests = new WeakHashMap();

	private HttpRequester() {
	}

	/**
	 * A null body makes request leave the method at the connection's default, GET, and send no
	 * request body.
	 */
	public static void get(Context context, String url, ResponseHandler handler) {
		send(context, url, null, handler);
	}

	public static void post(Context context, String url, HttpEntity body, ResponseHandler handler) {
		send(context, url, body, handler);
	}

	/**
	 * Removing the whole list means the next send for this Context starts a fresh one.
	 * cancel(true) also asks a running task's thread to be interrupted. The cancelled flag is what
	 * keeps any callback still queued for that task from reaching the handler.
	 */
	public static void cancelRequests(Context context) {
		synchronized (requests) {
			Vector list = (Vector) requests.remove(context);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					((FutureTask) list.elementAt(i)).cancel(true);
				}
			}
		}
	}

	private static void send(Context context, final String url, final HttpEntity body, final ResponseHandler handler) {
		final Handler ui = new Handler(Looper.getMainLooper());
		// A one-element array lets the inner Runnables reach the task they belong to, because the
		// FutureTask does not exist yet when they are created.
		final FutureTask[] self = new FutureTask[1];
		self[0] = new FutureTask(new Runnable() {
			public void run() {
				Runnable outcome;
				try {
					final byte[] reply = request(url, body);
					outcome = new Runnable() {
						public void run() {
							if (!self[0].isCancelled()) handler.onResponse(reply);
						}
					};
				} catch (final Throwable error) {
					// Catching Throwable routes every failure to onError, including the
					// IOException that request throws for a status of 400 or more.
					outcome = new Runnable() {
						public void run() {
							if (!self[0].isCancelled()) handler.onError(error);
						}
					};
				}
				// Both outcomes go through the main looper, so handler methods run on the UI
				// thread after the onStart that was posted before the task started.
				ui.post(outcome);
			}
		}, null);
		// The task is registered before it is executed, so a cancelRequests call made right after
		// send returns always finds it.
		synchronized (requests) {
			Vector list = (Vector) requests.get(context);
			if (list == null) {
				list = new Vector();
				requests.put(context, list);
			}
			// Done tasks are pruned from the back to the front, so removeElementAt never shifts an
			// element that is still to be visited.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (((FutureTask) list.elementAt(i)).isDone()) list.removeElementAt(i);
			}
			list.add(self[0]);
		}
		// onStart is posted before execute, so it always reaches the UI queue ahead of the
		// outcome.
		ui.post(new Runnable() {
			public void run() {
				if (!self[0].isCancelled()) handler.onStart();
			}
		});
		AsyncTask.THREAD_POOL_EXECUTOR.execute(self[0]);
	}

	/** The reply body; an error status throws. */
	private static byte[] request(String url, HttpEntity body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The limits are 30 s to connect and 60 s for each read. A timeout is an IOException
			// and so ends in onError.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if (body.getContentType() != null)
					connection.setRequestProperty("Content-Type", body.getContentType().getValue());
				// getContentLength is negative when the length is unknown. A known length streams
				// the body with a fixed Content-Length. Otherwise the body is sent chunked, where
				// 0 asks for the default chunk size.
				long length = body.getContentLength();
				if (length >= 0)
					connection.setFixedLengthStreamingMode(length);
				else
					connection.setChunkedStreamingMode(0);
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			// getResponseCode sends the request and reads the status. A 4xx or 5xx status never
			// reaches the body read: for example, 404 throws "HTTP 404 from" followed by the url.
			int status = connection.getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The reply is copied 8 KB at a time until end of stream, so the whole body is held in
			// memory.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				reply.write(buffer, 0, n);
			in.close();
			return reply.toByteArray();
		} finally {
			// disconnect runs after a returned reply and after any exception.
			connection.disconnect();
		}
	}
}
