/*
 * Starts a BitmapLoadTask for one URL, reporting to a listener through a token.
 */
package com.quaberix.flexcoder2.resources;

/**
 * Starts the download of one bitmap; posted to the UI thread, where AsyncTasks are started.
 */
final class BitmapLoadStarter implements Runnable {

    /**
     * Handed to the task, together with the listener, when run starts it.
     */
    final LoaderToken token;
    private final Refreshable listener;
    private final String url;

    BitmapLoadStarter(LoaderToken token, Refreshable listener, String url) {
        this.token = token;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public final void run() {
        // the task reads its url as params[0] of a String[]
        new BitmapLoadTask(token, listener).execute(new String[]{url});
    }
}
