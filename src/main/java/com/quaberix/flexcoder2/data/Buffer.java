/*
 * FilterColumns are kept in the order their elements appear. Each column's number is the list size
 * when it was read, so calling readXml again on a filled Buffer continues the numbering.
 * getColumns returns the live Vector itself, which DataTable.where reads to test every row.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A numbered list of FilterColumns (name, type, value), such as a data source's FILTERS.
 */
public final class Buffer {
	public int id;
	private Vector columns = new Vector();

	public Buffer(int id) {
		this.id = id;
	}

	/** every element child becomes a FilterColumn: Name, Type (the operator) and a DATA child */
	public final void readXml(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Text and comment nodes are skipped and take no number, so three element children
				// get the numbers 0, 1 and 2.
				FilterColumn column = new FilterColumn(columns.size());
				column.readXml(child);
				columns.add(column);
			}
		}
	}

	public final Vector getColumns() {
		return columns;
	}
}
