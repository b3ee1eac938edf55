package com.quaberix.flexcoder2.sakarya.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.resources.ServiceClient;

/**
 * Host activity for the phone layout. ActivityStarter opens it whenever the platform does not
 * resolve to tablet.
 */
public class ActivityPortraid extends DynamicActivity {
    /**
     * Overlays the splash icon on the root layout. When the layout is null, nothing is added and
     * no view is created.
     */
    @Override protected final void onRootLayoutReady(RelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            ImageView iv = new ImageView(instance);
            iv.setBackgroundResource(R.drawable.splash_icon);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    instance.parseDimension("640%w"), instance.parseDimension("471%w")
            );
            // The icon stays centred both ways at whatever size parseDimension yields.
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(iv, rlp);
        }
    }

    @Override protected final Drawable getBackgroundDrawable() {
        /** Return the background drawable you want to use **/
        return getResources().getDrawable(R.drawable.background);
    }

    /**
     * The static settings must be assigned before super.onCreate so they are in place when the
     * base activity's creation runs. Keep these values in step with ActivityLandscape, since both
     * write the same shared fields.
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
