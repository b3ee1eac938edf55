/*
 * Keeps two fixed resource ids as compile-time constants.
 */
package com.quaberix.flexcoder2.activities;

/**
 * Holds two generated resource ids.
 */
public final class ResourceIdPair {
	
	public static final int firstId = 2131230765;
	public static final int secondId = 2131230763;
}
