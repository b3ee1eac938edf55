/*
 * Supplies bitmaps for image addresses from three levels: an in-memory table, app-private files
 * through FileStore, and a background download. getBitmap starts at most one download per address
 * and records each caller as a pending listener. When the download finishes, storeBitmap saves the
 * image and calls refresh on those listeners so they ask again. FileStore.instance and
 * DynamicActivity.instance must exist.
 */
package com.quaberix.flexcoder2.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.ResourceGroup;

import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageCache {
    public static ImageCache instance;
    /**
     * Keys are the address, a colon and the listener's toString, so one listener is recorded once
     * per address.
     */
    private Hashtable pendingListeners = new Hashtable();
    /**
     * Holds the addresses a download has started for. Entries are never removed here, so getBitmap
     * starts no second download for the same address.
     */
    public Hashtable requested;

    private Hashtable bitmaps;
    private LoaderToken loaderToken;
    public ImageCache() {
        instance = this;
        requested = new Hashtable();
        bitmaps = new Hashtable();
        loaderToken = new LoaderToken();
    }

    /**
     * Looks the id up in DynamicActivity's listStore and returns that group's bitmap, or null when
     * no group has the id.
     */
    public static Bitmap getBitmapById(int resourceId) {
        ResourceGroup group = DynamicActivity.instance.listStore.findById(resourceId);
        Bitmap bmp = null;
        if (group != null) {
            bmp = group.getBitmap();
        }
        return bmp;
    }

    public static Drawable getDrawableById(int resourceId) {
        ResourceGroup group = DynamicActivity.instance.listStore.findById(resourceId);
        Drawable dr = null;
        if (group != null) {
            dr = group.getDrawable();
        }
        return dr;
    }

    private Bitmap loadAsync(Refreshable listener, String url) {
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) bitmaps.get(url);
            // An address of three characters or fewer is never downloaded, and null is returned.
            if (bitmap == null && url.length() > 3) {
                // the download is started from the UI thread
                DynamicActivity.instance.runOnUiThread(new BitmapLoadStarter(loaderToken, listener, url));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public final Bitmap getBitmap(Refreshable listener, String url) {
        Bitmap bitmap = (Bitmap) bitmaps.get(url);
        if (bitmap == null) {
            bitmap = FileStore.instance.loadBitmap(url);
            if (bitmap == null) {
                // While a download is pending this returns null, and the caller gets the image
                // later through refresh and a new call.
                if (!requested.containsKey(url)) {
                    bitmap = loadAsync(listener, url);
                    requested.put(url, url);
                }
                pendingListeners.put(url + ":" + listener.toString(), listener);
            } else {
                // An image read from file stays in memory only when its width or height is under
                // 200 pixels: a 100x300 icon is kept, while a 300x300 photo is read from file each
                // time.
                if (bitmap != null && (bitmap.getWidth() < 200 || bitmap.getHeight() < 200)) {
                    bitmaps.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Downloads synchronously on the calling thread with a plain HTTP GET, after turning
     * backslashes into slashes. Any failure returns null.
     */
    public final Bitmap fetchBitmap(String url) {
        Bitmap img = null;
        try {
            img = (Bitmap) bitmaps.get(url);
            if (img == null) {
                String fixedUrl = url.replace('\\', '/');
                HttpGet httpRequest = new HttpGet(URI.create(fixedUrl));
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                InputStream input = bufHttpEntity.getContent();
                img = BitmapFactory.decodeStream(input);
                bitmaps.put(url, img);
            }
        } catch (Exception ex) {
        }
        return img;
    }

    public final Bitmap storeBitmap(String url, Bitmap img) {
        // Memory is used only when the file could not be written, because a saved image is found
        // again through FileStore.loadBitmap.
        boolean result = FileStore.instance.saveBitmap(url, img);
        if (!result) {
            bitmaps.put(url, img);
        }
        Enumeration e = pendingListeners.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            // Every listener whose key begins with the address is refreshed, and the entries stay
            // in pendingListeners.
            if (key != null && key.startsWith(url)) {
                Refreshable listener = (Refreshable) pendingListeners.get(key);
                if (listener != null) {
                    listener.refresh();
                }
            }
        }
        return img;
    }
}
