/*
 * readXml and appendToXml mirror each other, so a column written as COLUMN reads back with the
 * same name and default. A missing DefaultValue reads as an empty string, but Name is required
 * because readXml dereferences it without a check. Instances have no setters, so tables built by
 * DataTable.join can share them safely.
 */
package com.quaberix.flexcoder2.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One column of a DataTable: its name and the value a new row gets in it. Read from and written
 * to a COLUMN element (Name, DefaultValue).
 */
public final class DataItem {
	private String name;
	private String defaultValue;

	public DataItem(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public final String getName() {
		return name;
	}

	public final String getDefaultValue() {
		return defaultValue;
	}

	public static DataItem readXml(Node node) {
		Node defaultNode = node.getAttributes().getNamedItem("DefaultValue");
		return new DataItem(node.getAttributes().getNamedItem("Name").getNodeValue(),
				defaultNode != null ? defaultNode.getNodeValue() : "");
	}

	public final void appendToXml(Document document, Element element) {
		Element columnElement = document.createElement("COLUMN");
		columnElement.setAttribute("Name", name);
		columnElement.setAttribute("DefaultValue", defaultValue);
		element.appendChild(columnElement);
	}
}
