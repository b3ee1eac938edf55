/*
 * Holds one record of a DataTable as a Vector of FieldValue cells, where a cell's position is its
 * column index. The constructor fills one cell per column, using the table's key value for the key
 * column and each column's default otherwise. Cells are read and written by index or by column
 * name. Rows are written to and read from XML ROW elements, and turned into ContentValues keyed
 * "field0", "field1" and so on. The static matches compares one field value with an operand so
 * that filters can test a row.
 */
package com.quaberix.flexcoder2.data;

import android.content.ContentValues;

import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataRow extends Vector {
	public DataTable table;
	public boolean enabled = true;

	public DataRow(DataTable dataTable) {
		this.table = dataTable;
		Vector columns = dataTable.getColumns();
		if (columns != null) {
			String keyName = dataTable.getKeyName();
			for (int j = 0; j < columns.size(); j++) {
				DataItem column = (DataItem) columns.elementAt(j);
				// getKeyName must not return null when the table has columns, because compareTo is
				// called on it. The row starts empty, so each setField call here appends at index
				// j.
				if (keyName.compareTo(column.getName()) == 0)
					setField(j, dataTable.getKeyValue());
				else
					setField(j, column.getDefaultValue());
			}

		}
	}

	/**
	 * Returns false when any argument is null or the operator is not one of the listed names.
	 */
	public static boolean matches(String value, String operator, String operand) {
		if (value != null && operator != null && operand != null) {
			// "1=1" matches every row
			if (operand.contains("1=1")) {
				return true;
			}
			// Integer.MIN_VALUE marks a string that did not parse. If only the value parses, the
			// operand is compared as MIN_VALUE: "5" = "abc" is false and "5" > "abc" is true.
			int i = Integer.MIN_VALUE;
			int j = Integer.MIN_VALUE;
			try {
				i = Integer.parseInt(value);
			} catch (Exception e0) {

			}
			try {
				j = Integer.parseInt(operand);
			} catch (Exception e1) {

			}
			// Each comparison is numeric when the value parses and lexical otherwise. "10" < "9"
			// is false numerically, but as strings "10" would sort first.
			if (operator.compareTo("=") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i == j;

				} else {
					return value.compareTo(operand) == 0;
				}
			}
			if (operator.compareTo("<>") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i != j;

				} else {
					return value.compareTo(operand) != 0;
				}
			}
			if (operator.compareTo("<") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i < j;

				} else {
					return value.compareTo(operand) < 0;
				}
			}
			if (operator.compareTo("<=") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i <= j;

				} else {
					return value.compareTo(operand) < 0 || value.compareTo(operand) == 0;
				}
			}
			if (operator.compareTo(">") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i > j;

				} else {
					return value.compareTo(operand) > 0;
				}
			}
			if (operator.compareTo(">=") == 0) {
				if (i != Integer.MIN_VALUE) {
					return i >= j;

				} else {
					return value.compareTo(operand) > 0 || value.compareTo(operand) == 0;
				}
			}
			// The like, beginWith and endWith operators ignore case by lowercasing both sides with
			// the Turkish locale, where "I" becomes dotless "ı". So "ISTANBUL" like "ist" gives
			// false.
			if (operator.compareTo("like") == 0) {
				return value.toLowerCase(new Locale("tr")).indexOf(
						operand.toLowerCase(new Locale("tr"))) != -1;
			}
			if (operator.compareTo("beginWith") == 0) {
				return value.toLowerCase(new Locale("tr")).startsWith(
						operand.toLowerCase(new Locale("tr")));
			}
			if (operator.compareTo("endWith") == 0) {
				return value.toLowerCase(new Locale("tr")).endsWith(
						operand.toLowerCase(new Locale("tr")));
			}
		}
		return false;
	}

	public final ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		table.getColumns();
		// Each key is "field" plus the cell's position, and each value is the cell's string form.
		for (int i = 0; i < size(); i++) {
			FieldValue fv = (FieldValue) get(i);
			cv.put("field" + i, fv.toString());
		}
		return cv;
	}

	/**
	 * If the index holds a cell, its value is updated in place. Otherwise a new FieldValue is
	 * inserted at i, which moves later cells up by one. Vector.add throws when i is negative or
	 * greater than size().
	 */
	public final FieldValue setField(int i, String value) {
		FieldValue field;
		if (i >= 0 && i < size()
				&& (field = (FieldValue) get(i)) != null) {
			field.setValue(value);
		} else {
			field = new FieldValue(value);
			super.add(i, field);
		}
		return field;
	}

	public final FieldValue setFieldByName(String name, String value) {
		// Only the exact column name is looked up here, not the fallbacks that getFieldByName
		// tries.
		return setField(table.getColumnIndex(name), value);

	}

	/**
	 * Returns null for a null cell, and also for any exception, such as an index that is out of
	 * range or -1.
	 */
	public final String getField(int i) {
		try {
			FieldValue field = (FieldValue) get(i);
			if (field != null) {
				return field.toString();
			}
		} catch (Exception e) {

		}
		return null;
	}

	public final String getFieldByName(String name) {
		String result = null;
		if (table != null) {
			// The lookup tries three forms in turn: the plain name, then the table name,
			// DataTable.separator and the name, then findColumnIndex.
			int i = table.getColumnIndex(name);
			if (i == -1)
				i = table.getColumnIndex(table.getName() + DataTable.separator + name);
			if (i == -1)
				i = table.findColumnIndex(name);
			result = getField(i);
		}
		return result;
	}

	public final void appendToXml(Document document, Element element) {
		Element rowElement = document.createElement("ROW");
		element.appendChild(rowElement);
		// Each cell adds its own child under the ROW element, in column order. A null cell would
		// throw here.
		for (int i = 0; i < size(); i++)
			((FieldValue) get(i)).appendToXml(document, rowElement);

	}

	public final void loadFromXml(Node node) {
		NodeList children = node.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			// The field index is the child's position among all child nodes, not a count of the P
			// elements.
			if (child.getNodeName().compareTo("P") == 0) {
				FieldValue field = setField(j, "");
				field.loadFromXml(child);
			}
		}

	}

	public final boolean matchesFilter(FilterColumn filter) {
		// The filter's type is used as the operator and its data value as the operand.
		return matches(getFieldByName(filter.getName()),
				filter.getType(), filter.getData().getValue());
	}

	@Override
	public final void setElementAt(Object obj, int i) {
		// Goes through setField, so obj must be a String, and an index with no cell inserts
		// instead of replacing.
		setField(i, (String) obj);
	}

}
