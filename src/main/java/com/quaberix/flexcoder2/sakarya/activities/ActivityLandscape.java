package com.quaberix.flexcoder2.sakarya.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.resources.ServiceClient;

/**
 * Host activity for the tablet layout. ActivityStarter opens it when the platform resolves to
 * tablet.
 */
public class ActivityLandscape extends DynamicActivity {
    @Override protected final Drawable getBackgroundDrawable() {
        /** Return the background drawable you want to use **/
        return getResources().getDrawable(R.drawable.background_tablet);
    }

    /**
     * All of these static settings are assigned before super.onCreate, so they are already in
     * place when the base activity's creation runs.
     */
    @Override public void onCreate(Bundle savedInstanceState) {

        /** Put your Google Developers Console Project number here to initialize GCM **/
        AppConfig.projectNumber = "YOUR_GCM_SENDER_ID";

        /** Leave this intent as is **/
        AppConfig.displayMessageAction = "com.quaberix.flexcoder2.DISPLAY_MESSAGE";

        /** Default platform for this activity, you can change it **/
        /** Platform should be: Phone | Tablet | Universal **/
        AppConfig.platformName = "Phone";

        /** Specify if you want to use the debug maps API key **/
        AppConfig.useDebugMapKey = false;

        /** Specify if you want to enable feature two **/
        AppConfig.featureTwoOn = false;

        /** Build Tag **/
        AppConfig.buildTag = "pr";

        /** Build Project Root Version **/
        ServiceClient.fxRootVersion = "2.2";

        /** Leave this as is **/
        super.onCreate(savedInstanceState);
    }
}
