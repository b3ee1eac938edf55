/*
 * Picks which launcher activity to open and hands off to it: platformName selects
 * ActivityLandscape or ActivityPortraid, the incoming extras are copied onto the new intent, and
 * this activity finishes so that only the chosen one stays in the task.
 */
package com.quaberix.flexcoder2.sakarya.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quaberix.flexcoder2.config.AppConfig;

public class ActivityStarter extends Activity {
    public static ActivityStarter instance;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Because this assignment comes before the check, platformName is "Phone" at that point,
        // so neither the Universal nor the Tablet test matches and useLandscape ends up false,
        // which opens ActivityPortraid.
        AppConfig.platformName = "Phone";

        // Tablet always uses the landscape activity; Universal decides by screen size
        boolean useLandscape;
        // True for large and extra-large screens, because the masked size bits are compared as
        // ordered constants.
        boolean isTabletDevice = ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (AppConfig.platformName.compareTo("Universal") != 0) {
            useLandscape = AppConfig.platformName.compareTo("Tablet") == 0;
        } else {
            useLandscape = isTabletDevice;
        }

        if (useLandscape) {
            Intent intent = new Intent(this, ActivityLandscape.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                intent.putExtras(getIntent().getExtras());
            } catch (Exception ex) {}
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ActivityPortraid.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                intent.putExtras(getIntent().getExtras());
            } catch (Exception ex) {}
            startActivity(intent);
            finish();

        }
    }
}
