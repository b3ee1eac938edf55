/*
 * Holds app-wide settings as mutable static fields that other code reads directly, and sends a
 * broadcast that asks the UI to show a message.
 */
package com.quaberix.flexcoder2.config;

import android.content.Context;
import android.content.Intent;

public final class AppConfig {

    public static String projectNumber = "YOUR_SENDER_ID";

    public static String displayMessageAction = "com.quaberix.flexcoder2.DISPLAY_MESSAGE";

    public static String platformName = "Universal";

    public static boolean useDebugMapKey = true;

    public static boolean featureTwoOn = true;

    public static boolean featureThreeOn = true;

    public static boolean featureFourOff = false;

    public static String buildTag = "alfa1";

    public static DeviceType deviceType = DeviceType.DEVICE_ANDROID;

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     * @param type    extra parameter sent along with the message.
     */
    public static void sendMessageBroadcast(Context context, String message, String type) {
        // The action is whatever displayMessageAction holds at call time, so a receiver must
        // listen for that same string; the text goes in extra "message" and the type in extra
        // "param".
        Intent intent = new Intent(displayMessageAction);
        intent.putExtra("message", message);
        intent.putExtra("param", type);
        context.sendBroadcast(intent);
    }
}
