/*
 * Downloads and decodes one image in the background, then hands it to ImageCache, which saves it
 * and notifies the listeners waiting for that address.
 */
package com.quaberix.flexcoder2.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

final class BitmapLoadTask extends AsyncTask {
    final LoaderToken token;
    private String url;
    private Refreshable listener;

    public BitmapLoadTask(LoaderToken token, Refreshable listener) {
        this.token = token;
        this.listener = listener;
    }

    /**
     * An address containing "[" is never fetched. It, and any failed download, yields a new 1x1
     * bitmap that is not cached. A decoded image goes through ImageCache.instance.storeBitmap, so
     * ImageCache must already exist.
     */
    private static Bitmap decodeBitmap(final String address) {
        Bitmap bitmap = null;
        if (!address.contains("[")) {
            try {
                URL url = new URL(StringUtils.buildUrl(address));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 takes two bytes per pixel instead of four, which halves the memory of
                // the decoded image but drops alpha.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                InputStream in = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(in, null, opts);
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return (bitmap == null) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : ImageCache.instance.storeBitmap(address, bitmap);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first parameter is used, so the caller must pass a String array whose first
        // element is the image address.
        url = ((String[]) params)[0];
        return decodeBitmap(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
    }
}
