/*
 * Stores one name and value pair that ObjectProperties loads from a PROPERTY element.
 */
package com.quaberix.flexcoder2.data;

public final class Property {
	 public String name;
	 public String value;
	 public Property(String name, String value) {
		this.name=name;
		this.value=value;
	}
}
