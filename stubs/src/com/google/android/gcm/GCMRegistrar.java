// Stand-in for the push messaging client's GCMRegistrar (com.google.android.gcm), written from the
// calls in activities/DynamicActivity.java. No push server exists here: registration makes an id
// on this device, stores it and hands it to the app's GCMBaseIntentService as a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String REGISTRATION_ID = "regId";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private GCMRegistrar() {
	}

	/** Checks that the manifest declares the app's GCMBaseIntentService. */
	public static void a(Context context) {
		serviceClassName(context);
	}

	/** The stored registration id, or "" before one exists. */
	public static String d(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	/** Registers for the given sender: makes and stores an id, then tells the app's service. */
	public static void a(Context context, String senderId) {
		String id = "local-" + UUID.randomUUID();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, id).commit();
		Intent intent = new Intent(ACTION_REGISTRATION).putExtra("registration_id", id);
		context.startService(intent.setClassName(context.getPackageName(), serviceClassName(context)));
	}

	/** Called when the activity goes away; this stand-in holds nothing between calls. */
	public static void b(Context context) {
	}

	/** The class name of the service in the app's manifest that extends GCMBaseIntentService. */
	static String serviceClassName(Context context) {
		// The push client's default looks for the package name plus ".GCMIntentService". This stub
		// takes the first manifest service extending GCMBaseIntentService and throws when there is
		// none.
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo s : services != null ? services : new ServiceInfo[0]) {
				if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name, false, context.getClassLoader())))
					return s.name;
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
	}
}
