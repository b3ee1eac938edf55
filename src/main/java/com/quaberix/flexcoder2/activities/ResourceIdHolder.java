/*
 * Keeps one fixed resource id as a compile-time constant.
 */
package com.quaberix.flexcoder2.activities;

/**
 * Holds a generated resource id.
 */
public final class ResourceIdHolder {
	public static final int id = 2131034112;
}
