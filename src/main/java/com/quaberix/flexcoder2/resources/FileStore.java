/*
 * Reads and writes app-private files: serialized objects and PNG images. The five stream fields
 * are shared by all methods. Each operation opens its streams into them, and closeStreams closes
 * every non-null one afterwards. Bitmap files are named by the last path segment only, so
 * saveBitmap and loadBitmap agree on the file for the same address.
 */
package com.quaberix.flexcoder2.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileStore {

    public static FileStore instance;
    public Context context;
    private FileInputStream fileInput;
    private ObjectOutputStream objectOutput;
    private ObjectInputStream objectInput;
    private BufferedInputStream bufferedInput;
    private FileOutputStream fileOutput;

    public FileStore(Context context) {
        instance = this;
        this.context = context;
    }

    /**
     * Called from finally blocks, so streams are closed after both success and failure.
     */
    private void closeStreams() {
        try {
            if (fileOutput != null) {
                fileOutput.close();
            }
            if (objectOutput != null) {
                objectOutput.close();
            }
            if (fileInput != null) {
                fileInput.close();
            }
            if (objectInput != null) {
                objectInput.close();
            }
            if (bufferedInput != null) {
                bufferedInput.close();
            }
        } catch (Exception ex) {
        }
    }

    public final Object readObjectFile(String fileName) {
        Object obj = null;
        try {
            fileInput = context.openFileInput(fileName);
            objectInput = new ObjectInputStream(fileInput);
            // Any failure, such as a missing file or an unknown class, leaves obj null, so a
            // caller cannot tell a missing file from a stored null.
            obj = objectInput.readObject();
        } catch (Exception ex) {
        } finally {
            closeStreams();
        }
        return obj;
    }

    public final void writeObjectFile(String fileName, Object object) {
        try {
            fileOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeObject(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStreams();
        }
    }

    public final synchronized boolean saveBitmap(String fileName, Bitmap bitmap) {
        boolean result = true;
        try {
            String arr[] = fileName.split("/");
            // Only the text after the last slash is used: "img/icons/a.png" is written to "a.png",
            // so two addresses with the same last segment share one file.
            fileOutput = context.openFileOutput(arr[arr.length - 1], Context.MODE_PRIVATE);
            // result is whatever compress reports, and it is what ImageCache.storeBitmap uses to
            // decide whether to keep the image in memory.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutput);
            System.out.println(fileName + " : " + result);
        } catch (Exception ex) {
            System.out.println("file exception : " + fileName);
            result = false;
        } catch (Throwable t) {
            // errors are swallowed and keep the current result
        } finally {
            closeStreams();
        }
        return result;
    }

    public final Bitmap loadBitmap(String fileName) {
        Bitmap image = null;
        try {
            String arr[] = fileName.split("/");
            fileName = arr[arr.length - 1];
            fileInput = context.openFileInput(fileName);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // Returns null when the file is missing or can't be decoded, and ImageCache.getBitmap
            // treats that as the signal to download the image.
            image = BitmapFactory.decodeStream(fileInput, null, opts);
            fileInput.close();
        } catch (Exception ex) {
        }
        return image;
    }
}
