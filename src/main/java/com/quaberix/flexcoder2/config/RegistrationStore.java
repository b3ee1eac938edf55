/*
 * register writes two entries to a private preferences file: the onServer flag and an expiry of
 * now plus lifespanMs. Each call restarts the window: a call at time T sets the expiry to T plus
 * 604800000 ms.
 */
package com.quaberix.flexcoder2.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Marks the push registration as known to the server. The id itself reaches the server as the
 * deviceToken of every service request; the flag and its expiry are kept in the push client's
 * preferences, where GCMIntentService reads them back.
 */
public final class RegistrationStore {

    /** How long the server is taken to know the registration: seven days. */
    static final long lifespanMs = 7L * 24 * 60 * 60 * 1000;

    public static void register(Context context, String registrationId) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        // commit writes synchronously and returns only once the values are stored.
        prefs.edit().putBoolean("onServer", true)
                .putLong("onServerExpirationTime", System.currentTimeMillis() + lifespanMs).commit();
    }
}
