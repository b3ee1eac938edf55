package com.quaberix.flexcoder2.action;

import com.quaberix.flexcoder2.AppHarness;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.LabelItem;

/**
 * Definitions for the action tests: page 1 (frame 101) holds button 11, whose On Click runs the
 * actions under test, label 12 and the extra items; Value properties only.
 */
final class Acts {

	static String app(String pages, String... more) {
		return "<FLEXCODER Id=\"1\" Name=\"T\" Url=\"http://127.0.0.1:1/\" Version=\"1\">" + String.join("", more)
				+ "<PAGES>" + pages + "</PAGES></FLEXCODER>";
	}

	/** a page; objs "id:TYPE" ("_" for a space; besides frame 100+id), data from data(...) */
	static String page(int id, String objs, String data, String rest) {
		String layouts = "<OBJ Id=\"" + (100 + id) + "\" Name=\"f\" Type=\"RELATIVELAYOUT\" RelativeLayoutId=\"-1\"/>";
		for (String o : objs.split(" ")) {
			String[] p = o.split(":");
			layouts += "<OBJ Id=\"" + p[0] + "\" Name=\"o\" Type=\"" + p[1].replace('_', ' ') + "\" RelativeLayoutId=\"" + (100 + id) + "\"><POSITION>"
					+ "<WIDTH Type=\"custom\" Margin=\"100\"/><HEIGHT Type=\"custom\" Margin=\"40\"/></POSITION></OBJ>";
		}
		return "<PAGE Id=\"" + id + "\" Type=\"PAGE\"><LAYOUTS>" + layouts + "</LAYOUTS><DATA>" + data + "</DATA>" + rest + "</PAGE>";
	}

	/** starts page 1 with button 11 (On Click: actions), label 12 and the other objs */
	static DynamicActivity start(String objs, String data, String... actions) {
		return AppHarness.start(app(page(1, "11:BUTTON 12:LABEL " + objs, data(11, "", event("On Click", actions)) + data, "")));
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

	static String lit(String name, String value) {
		return "<PARAM Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	static String ref(String name, int itemId) {
		return "<PARAM Name=\"" + name + "\" ItemId=\"" + itemId + "\"/>";
	}

	static String ref(String name, int itemId, String property) {
		return "<PARAM Name=\"" + name + "\" ItemId=\"" + itemId + "\" Property=\"" + property + "\"/>";
	}

	static String pageRef(String name, int pageId) {
		return "<PARAM Name=\"" + name + "\" PageId=\"" + pageId + "\"/>";
	}

	/** button id: its On Click runs the actions */
	static String button(int id, String... actions) {
		return data(id, "", event("On Click", actions));
	}

	/** a parameter whose value is another action's result */
	static String result(String name, String action) {
		return "<PARAM Name=\"" + name + "\">" + action + "</PARAM>";
	}

	/** Assign Property: the text (or an action's result) into the item's Value */
	static String set(int itemId, String text) {
		return action("Assign Property", text.startsWith("<") ? result("Source", text) : lit("Source", text), ref("Assign", itemId));
	}

	static String click(DynamicActivity a) {
		return click(a, 11);
	}

	/** taps the button, then reads label 12 */
	static String click(DynamicActivity a, int button) {
		AppHarness.item(a, button).performClick();
		return label(a, 12);
	}

	static String label(DynamicActivity a, int id) {
		AppHarness.idle();
		return ((LabelItem) AppHarness.item(a, id)).text;
	}
}
