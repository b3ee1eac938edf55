// Stand-in for the push messaging client's GCMBroadcastReceiver (com.google.android.gcm), the
// receiver src/main/AndroidManifest.xml declares: it hands each c2dm RECEIVE / REGISTRATION intent
// to the app's GCMBaseIntentService (found in the manifest, see GCMRegistrar.serviceClassName).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), GCMRegistrar.serviceClassName(context));
		// No wake lock is taken here, unlike the push client's receiver, which holds one until the
		// service has handled the intent.
		context.startService(service);
	}
}
