/*
 * Checks a numeric license key taken from the Source value and returns "true" or "false" as text.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

public final class LicenseCheckAction extends Action {
	
	private static String sourceKey = "Source";

	public LicenseCheckAction(Context owner) {
		super(owner, 0, TYPE_LICENSE_CHECK);
	}
	
	/**
	 * Reads the first eleven characters as single digits. A shorter key or a non-digit throws and
	 * yields false, and any characters after the eleventh are ignored.
	 */
	private static boolean isValidKey(String key) {
		boolean isValid = false;

		try {
			int digit01 = Integer.parseInt(key.substring(0,1));
			int digit02 = Integer.parseInt(key.substring(1,2));
			int digit03 = Integer.parseInt(key.substring(2,3));
			int digit04 = Integer.parseInt(key.substring(3,4));
			int digit05 = Integer.parseInt(key.substring(4,5));
			int digit06 = Integer.parseInt(key.substring(5,6));
			int digit07 = Integer.parseInt(key.substring(6,7));
			int digit08 = Integer.parseInt(key.substring(7,8));
			int digit09 = Integer.parseInt(key.substring(8,9));
			int digit10 = Integer.parseInt(key.substring(9,10));
			int digit11 = Integer.parseInt(key.substring(10,11));
			
			// run a series of checks based on key sequencing
			if (!((digit01 + digit03 + digit05 + digit07 + digit09 + digit02 + digit04 + digit06 + digit08 + digit10) % 10 == digit11)) { return false; }
			// Digit ten is a weighted check over digits one to nine, where even positions weigh 9
			// and odd positions weigh 7, taken mod 10.
			if (!(((digit02+digit04+digit06+digit08)*9 + (digit01+digit03+digit05+digit07+digit09)*7) % 10 == digit10)) { return false; }
			// Digit eleven must satisfy this check as well as the plain sum check above.
			if (!(((digit01+digit03+digit05+digit07+digit09)*8) % 10 == digit11)) { return false; }
			
			isValid = true;
		}
		catch(Exception ex) {
			isValid = false;
		}
		
		return isValid;
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue source = getValue(sourceKey);

			if (source != null) {
				String licenseKey = source.getStringValue();
				
				return String.valueOf(isValidKey(licenseKey));
			}
		}
		catch (Exception ex) {}
		
		// Reached when Source is missing or reading it fails.
		return "false";
	}
}
