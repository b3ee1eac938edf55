/*
 * Gives the edit-text layout a public name for item code in other packages.
 */
package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.sakarya.activities.R;

/**
 * Holds the ids of the layouts that items inflate.
 */
public final class ResourceIds {
	public static final int editTextLayout = R.layout.edit_text;
}
