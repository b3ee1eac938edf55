/*
 * Holds a named value as a two-slot Vector of name and ActionValue. loadFromXml reads the node's
 * Name attribute and its DATA child, and getData returns the value. toString returns the name, so
 * the object shows as its name wherever it is turned into text.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.ActionValue;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NamedData extends Vector {
	public NamedData() {
		setNameAndData("", new ActionValue(""));
	}

	private void setNameAndData(String name, ActionValue data) {
		super.removeAllElements();
		super.add(name);
		super.add(data);
	}

	public final String getName() {
		return (String) get(0);
	}

	public final void loadFromXml(Node node) {
		// The Name attribute is required, otherwise this line throws.
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		NodeList children = node.getChildNodes();
		// If there are several DATA children the last one wins. With none, the name read above is
		// not stored and the old contents stay.
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			if (child.getNodeName().compareTo("DATA") == 0) {
				ActionValue data = new ActionValue();
				data.loadFromXml(child);
				setNameAndData(name, data);
			}
		}

	}

	public final ActionValue getData() {
		// A String in slot 1 is wrapped in a new ActionValue on every call.
		return get(1) instanceof String ? new ActionValue((String) get(1))
				: (ActionValue) get(1);
	}

	@Override
	public final String toString() {
		return getName();
	}

}
