package com.quaberix.flexcoder2.activities;

/** Definition XML for the tests of this package: pages whose frame is 100 + page id. */
final class Def {

	static String app(String... sections) {
		return "<FLEXCODER Id=\"3\" Name=\"T\" Url=\"http://127.0.0.1:1/\" Version=\"2\">" + String.join("", sections) + "</FLEXCODER>";
	}

	static String pages(String... pages) {
		return "<PAGES>" + String.join("", pages) + "</PAGES>";
	}

	/** objs: obj(...) of the page's items; data: data(...) of them; then the page's PROPERTIES and EVENTS */
	static String page(int id, String type, String objs, String data, String props, String events) {
		return "<PAGE Id=\"" + id + "\" Type=\"" + type + "\"><LAYOUTS><OBJ Id=\"" + (100 + id)
				+ "\" Name=\"f\" Type=\"RELATIVELAYOUT\" RelativeLayoutId=\"-1\"/>" + objs + "</LAYOUTS><DATA>" + data
				+ "</DATA><PROPERTIES>" + props + "</PROPERTIES><EVENTS>" + events + "</EVENTS></PAGE>";
	}

	/** an item at (10, y), width "w" (e.g. "300" or "320%w"), 40 high */
	static String obj(int id, String type, int page, int y, String w) {
		return "<OBJ Id=\"" + id + "\" Name=\"o\" Type=\"" + type + "\" RelativeLayoutId=\"" + (100 + page) + "\"><POSITION>"
				+ "<POSITIONX Type=\"custom\" Margin=\"10\"/><POSITIONY Type=\"custom\" Margin=\"" + y + "\"/>"
				+ "<WIDTH Type=\"custom\" Margin=\"" + w + "\"/><HEIGHT Type=\"custom\" Margin=\"40\"/></POSITION></OBJ>";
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

	/** params: name, value pairs, then EVENT elements of the action's own events */
	static String action(String type, String... parts) {
		StringBuilder b = new StringBuilder("<ACTION Type=\"" + type + "\">");
		int i = 0;
		for (; i + 1 < parts.length && !parts[i].startsWith("<"); i += 2) {
			// "#13" names item 13, "page:2" page 2, anything else is a literal
			String v = parts[i + 1];
			String attr = v.startsWith("#") ? "ItemId=\"" + v.substring(1) : v.startsWith("page:") ? "PageId=\"" + v.substring(5) : "Value=\"" + v;
			b.append("<PARAM Name=\"").append(parts[i]).append("\" ").append(attr).append("\"/>");
		}
		for (; i < parts.length; i++) {
			b.append(parts[i]);
		}
		return b.append("</ACTION>").toString();
	}

	/** a Show Toast action */
	static String toast(String text) {
		return action("Show Toast", "Source", text);
	}
}
