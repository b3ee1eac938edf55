/*
 * Holds one shared Bundle of notification extras.
 */
package com.quaberix.flexcoder2.items;

import android.os.Bundle;

/**
 * Keeps the extras of the last push notification the activity was given.
 */
public final class PushExtras {

	/**
	 * One shared holder, reached through this static field.
	 */
	public static PushExtras instance = new PushExtras();

	/**
	 * Stays null until store is first called.
	 */
	public Bundle extras;

	public final void store(Bundle bundle) {
		// Replaces the earlier Bundle, so only the latest extras are kept.
		extras = bundle;
	}
}
