package com.quaberix.flexcoder2.items;

/**
 * Builds definition XML for the item tests: a page is a frame (Id 100 + page id) and its items.
 */
final class Defs {

	static String app(String... sections) {
		return "<FLEXCODER Id=\"1\" Name=\"T\" Url=\"http://127.0.0.1:1/\" Version=\"1\">" + String.join("", sections) + "</FLEXCODER>";
	}

	static String pages(String... pages) {
		return "<PAGES>" + String.join("", pages) + "</PAGES>";
	}

	/** layouts: obj(...) strings; data: data(...) strings; rest: page EVENTS / PROPERTIES */
	static String page(int id, String type, String layouts, String data, String rest) {
		return "<PAGE Id=\"" + id + "\" Type=\"" + type + "\"><LAYOUTS><OBJ Id=\"" + (100 + id) + "\" Name=\"f\" Type=\"RELATIVELAYOUT\" RelativeLayoutId=\"-1\"/>"
				+ layouts + "</LAYOUTS><DATA>" + data + "</DATA>" + rest + "</PAGE>";
	}

	/** each rule "type[:objectId]:margin[:percent:property]" for x, y, width, height */
	static String obj(int id, String type, int frame, String x, String y, String w, String h) {
		return "<OBJ Id=\"" + id + "\" Name=\"o" + id + "\" Type=\"" + type + "\" RelativeLayoutId=\"" + frame + "\"><POSITION>"
				+ rule("POSITIONX", x) + rule("POSITIONY", y) + rule("WIDTH", w) + rule("HEIGHT", h) + "</POSITION></OBJ>";
	}

	static String obj(int id, String type, int frame) {
		return obj(id, type, frame, "alignParentLeft:0", "alignParentTop:0", "custom:100", "custom:40");
	}

	private static String rule(String name, String spec) {
		String[] p = spec.split(":");
		String a = "<" + name + " Type=\"" + p[0] + "\"";
		if (p.length == 2) {
			return a + " Margin=\"" + p[1] + "\"/>";
		}
		a += " ObjectId=\"" + p[1] + "\" Margin=\"" + p[2] + "\"";
		return p.length == 3 ? a + "/>" : a + " PercentValue=\"" + p[3] + "\" ObjectProperty=\"" + p[4] + "\"/>";
	}

	static String data(int id, String props, String events) {
		return "<OBJ Id=\"" + id + "\"><PROPERTIES>" + props + "</PROPERTIES><EVENTS>" + events + "</EVENTS></OBJ>";
	}

	static String prop(String name, String value) {
		return "<PROPERTY Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	static String event(String type, String... actions) {
		return "<EVENT Type=\"" + type + "\">" + String.join("", actions) + "</EVENT>";
	}

	static String action(String type, String... params) {
		return "<ACTION Type=\"" + type + "\">" + String.join("", params) + "</ACTION>";
	}

	/** an action parameter naming an item's property, or (itemId -1) a literal value */
	static String param(String name, int itemId, String value) {
		return itemId == -1 ? "<PARAM Name=\"" + name + "\" Value=\"" + value + "\"/>"
				: "<PARAM Name=\"" + name + "\" ItemId=\"" + itemId + "\" Property=\"" + value + "\"/>";
	}

	/** Assign Property: copies the literal text into the item's Value */
	static String assign(int itemId, String text) {
		return action("Assign Property", param("Source", -1, text), param("Assign", itemId, "Value"));
	}
}
