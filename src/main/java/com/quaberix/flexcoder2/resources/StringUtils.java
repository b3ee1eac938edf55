/*
 * A set of static helpers. They cover splitting text, building request URLs, reading device and
 * date values, sampling images and measuring distances. The device and path helpers read from
 * DynamicActivity.instance, so they need that activity to exist. The base design size is fixed at
 * 640 by 960, and the short and long side helpers derive from it.
 */
package com.quaberix.flexcoder2.resources;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Text, URL, device, date and design-size helpers.
 */
public final class StringUtils {

    /** The design size that layout values are given in. */
    private static int baseWidth = 640;
    private static int baseHeight = 960;

    public static int getBaseWidth() {
        return baseWidth;
    }

    public static int getBaseHeight() {
        return baseHeight;
    }

    public static int getShortSideBase() {
        // 640 with the fixed sizes.
        return Math.min(baseWidth, baseHeight);
    }

    public static int getLongSideBase() {
        // 960 with the fixed sizes.
        return Math.max(baseWidth, baseHeight);
    }

    /** Milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Splits at every separator; empty parts are kept, so "a;;b;" gives 4 parts. */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // The search starts just after the previous separator each time, and stops when none is
        // left.
        for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        // The rest after the last separator is always added, so "" gives one empty part and "a;"
        // gives "a" and "".
        parts.add(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * A usable request address: "www..." gets "http://", and characters a URL cannot hold (spaces,
     * non-ASCII letters...) are percent-encoded; "%" escapes already there are kept.
     */
    public static String buildUrl(String url) {
        // Only a leading "www" gets a scheme; "a.org" stays without one.
        if (url.startsWith("www")) {
            url = "http://" + url;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII is kept, except the listed characters. "%" is kept too, so "%20"
            // already in the text is not encoded again.
            if (c < 128 && c > 32 && "\"<>\\^`{|}".indexOf(c) == -1) {
                sb.append(c);
            } else {
                try {
                    // URLEncoder gives "+" for a space, which is turned into "%20"; "é" becomes
                    // "%C3%A9". Each char is encoded alone, so each half of a surrogate pair is
                    // encoded on its own.
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (Exception ex) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    public static int getDensity() {
        // Rounds the display density and never returns less than 1: 0.75 gives 1, and 2.625 gives
        // 3.
        return Math.max(1, Math.round(DynamicActivity.instance.getResources().getDisplayMetrics().density));
    }

    public static String getDeviceId() {
        // The ANDROID_ID secure setting, read through the activity's ContentResolver.
        return Settings.Secure.getString(DynamicActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        // The manufacturer and model, separated by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDateTime() {
        // Formatted in the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String newFileName() {
        // Second resolution, so two calls within the same second give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    /** The file path of a file or content Uri; a Uri without a scheme is taken as a path. */
    public static String resolvePath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // Asks for the DATA column of the content Uri; if there is no cursor or no row, the
            // path of the Uri is returned instead.
            Cursor cursor = DynamicActivity.instance.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // The cursor is closed even when reading the column throws.
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /** The sample size that brings the decoded image down to about reqWidth x reqHeight. */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // An image no bigger than the request in both directions keeps sample size 1.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            // The smaller ratio keeps both sides at about the request or more. For example,
            // 4000x3000 with a request of 800x600 gives 5 and 5, so 5.
            sampleSize = Math.min(heightRatio, widthRatio);
        }
        return sampleSize;
    }

    public static String getDate() {
        return dateFromNow(0);
    }

    /** Today moved by the given number of seconds, as dd.MM.yyyy. */
    public static String dateFromNow(long seconds) {
        // 86400 seconds gives tomorrow, and negative seconds give past days.
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(now() + seconds * 1000));
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getCurrentMonth() {
        // Calendar.MONTH counts from 0, so January gives 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDaysInMonth(int year, int month) {
        // month is 1 to 12 and is turned back to Calendar's 0-based month, so February of a leap
        // year gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Metres between two "lat;lng" points; a comma decimal mark is allowed. */
    public static float distance(String start, String stop) {
        // Commas become dots first, so "52,1;13,4" reads as 52.1 and 13.4; the two numbers must be
        // separated by ";".
        String[] a = split(start.replace(",", "."), ';');
        String[] b = split(stop.replace(",", "."), ';');
        float[] result = new float[1];
        // Each point needs two parts, or the index throws; a part that is not a number throws
        // NumberFormatException.
        Location.distanceBetween(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
                Double.parseDouble(b[0]), Double.parseDouble(b[1]), result);
        return result[0];
    }
}
