/*
 * Holds one table's columns and rows, filled by readXml and written back by toXml in the same
 * TABLE form. Three fields track freshness: setRows stamps only updatedAt, reset clears
 * lastLoadTime and ready, and readXml sets both when it finds rows. The query methods chain.
 * where, distinct and orderBy keep the columns, while join and addVirtualColumns append columns to
 * copied rows. Each result comes from derive, which keeps the id, name, key and method id but not
 * method, the time stamps or ready.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.resources.StringUtils;
import com.quaberix.flexcoder2.resources.WebServiceParser;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One table: columns (DataItem), rows (DataRow) and the web-service method that loads it.
 * Read from a TABLE element of TABLES:
 * TABLE Id Name KeyName MethodId > COLUMNS > COLUMN Name DefaultValue, and ROW > P (one P per
 * column, in column order), directly or inside ROWS. A TABLE with neither ROWS nor ROW keeps the
 * rows it has; an empty ROWS empties the table.
 * where, join, addVirtualColumns, distinct and orderBy return new tables and leave this one as it is.
 */
public final class DataTable {
	/** Between a joined table's name and its column names. */
	public static String separator = ".";

	private int id;
	public String name = "";
	private String keyName = "";
	/**
	 * A value of -1 means no method: linkMethod looks nothing up, and toXml writes "-1".
	 */
	public int methodId = -1;
	public WebServiceMethod method;
	private Vector columns = new Vector();
	/**
	 * Each row holds its fields by column position, so rows and columns must stay in the same
	 * order. Both join and addVirtualColumns rely on this when they place new fields after the old
	 * ones.
	 */
	private Vector rows = new Vector();

	/** When the rows last changed, in StringUtils.now() units. */
	public long updatedAt = 0;
	/** When the rows were last loaded; 0 until then and after reset. */
	private long lastLoadTime = 0;
	public long timestamp = 0;
	/** True once a table fed by a web-service method has its rows. */
	public boolean ready = false;

	public DataTable(int id) {
		this.id = id;
	}

	/**
	 * The result shares the columns Vector passed in. So where, distinct and orderBy return tables
	 * that use this table's own columns Vector, and a change to one shows in the other.
	 */
	private DataTable derive(Vector columns) {
		DataTable table = new DataTable(id);
		table.name = name;
		table.keyName = keyName;
		table.methodId = methodId;
		table.columns = columns;
		return table;
	}

	public final int getId() { return id; }
	public final String getName() { return name; }
	public final String getKeyName() { return keyName; }
	/** The key a new row gets: one past the row count. */
	public final String getKeyValue() { return "" + (rows.size() + 1); }
	public final Vector getColumns() { return columns; }
	public final Vector getRows() { return rows; }
	public final int getRowCount() { return rows.size(); }
	public final long getLastLoadTime() { return lastLoadTime; }

	/** Null when i is out of range. */
	public final DataRow getRow(int i) {
		return (i >= 0 && i < rows.size()) ? (DataRow) rows.elementAt(i) : null;
	}

	/**
	 * The match is exact and case-sensitive, and the first column with the name wins. join uses it
	 * to look up "table.column" names.
	 */
	public final int getColumnIndex(String columnName) {
		for (int i = 0; i < columns.size(); i++) {
			if (((DataItem) columns.elementAt(i)).getName().compareTo(columnName) == 0)
				return i;
		}
		return -1;
	}

	/** Case-insensitive, also matching a joined column "table.name" by its name. */
	public final int findColumnIndex(String columnName) {
		for (int i = 0; i < columns.size(); i++) {
			String cName = ((DataItem) columns.elementAt(i)).getName();
			// A suffix match on the separator plus the name lets "id" find "Orders.id" as well as
			// "ID". The first match wins, so when two joined tables both have "id", the earlier
			// column is returned.
			if (cName.equalsIgnoreCase(columnName)
					|| cName.toLowerCase().endsWith((separator + columnName).toLowerCase()))
				return i;
		}
		return -1;
	}

	/** Rows kept from an earlier load; the data still counts as expired. */
	public final void setRows(Vector rows) {
		// The Vector is stored as given, so later changes through the caller's reference show in
		// the table. lastLoadTime and ready are left untouched.
		this.rows = rows;
		this.updatedAt = StringUtils.now();
	}

	/** Takes a copy of the web-service method MethodId names, when WEBSERVICES has it. */
	public final void linkMethod() {
		// A MethodId with no matching method leaves method as it was.
		WebServiceMethod found = methodId == -1 ? null : WebServiceParser.instance.getMethod(methodId);
		if (found != null) method = found.copy();
	}

	/** Empties the rows and marks the data as expired. */
	public final void reset() {
		// A new Vector is used, so row lists returned earlier by getRows keep their rows.
		this.rows = new Vector();
		this.updatedAt = StringUtils.now();
		this.lastLoadTime = 0;
		this.ready = false;
	}

	/**
	 * Reads the attributes, COLUMNS and rows that the element has. Returns true when it had rows
	 * (ROWS or ROW), which then count as just loaded.
	 */
	public final boolean readXml(Node tableNode) {
		// Each attribute is optional, and an absent one keeps the current value, so a later TABLE
		// element can update a table in part. Id is never read here; it is fixed by the
		// constructor.
		Node attr = tableNode.getAttributes().getNamedItem("Name");
		if (attr != null) name = attr.getNodeValue();
		attr = tableNode.getAttributes().getNamedItem("KeyName");
		if (attr != null) keyName = attr.getNodeValue();
		attr = tableNode.getAttributes().getNamedItem("MethodId");
		if (attr != null) {
			// A MethodId that is not a number throws NumberFormatException out of readXml.
			methodId = Integer.parseInt(attr.getNodeValue());
			linkMethod();
		}
		Vector newRows = null;
		NodeList nl = tableNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node child = nl.item(i);
			// A later COLUMNS element replaces the columns read from an earlier one.
			if (child.getNodeName().compareTo("COLUMNS") == 0) {
				Vector newColumns = new Vector();
				NodeList cl = child.getChildNodes();
				for (int j = 0; j < cl.getLength(); j++) {
					if (cl.item(j).getNodeName().compareTo("COLUMN") == 0)
						newColumns.add(DataItem.readXml(cl.item(j)));
				}
				columns = newColumns;
			} else if (child.getNodeName().compareTo("ROWS") == 0) {
				// ROWS children and bare ROW elements collect into one list in document order, so
				// a ROWS holding one ROW followed by a bare ROW gives two rows.
				if (newRows == null) newRows = new Vector();
				NodeList rl = child.getChildNodes();
				for (int j = 0; j < rl.getLength(); j++) {
					if (rl.item(j).getNodeName().compareTo("ROW") == 0)
						newRows.add(readRow(rl.item(j)));
				}
			} else if (child.getNodeName().compareTo("ROW") == 0) {
				if (newRows == null) newRows = new Vector();
				newRows.add(readRow(child));
			}
		}
		// newRows stays null only when no ROWS or ROW element was seen, which is how an empty
		// ROWS, giving an empty Vector, differs from none.
		if (newRows == null) return false;
		setRows(newRows);
		// This is the same instant as updatedAt, so a table just read counts as freshly loaded.
		lastLoadTime = updatedAt;
		// ready is true only when a method is linked, whether by this call or an earlier one.
		ready = method != null;
		return true;
	}

	/**
	 * Each row is created with this table as its owner before its fields are read from the P
	 * elements.
	 */
	private DataRow readRow(Node rowNode) {
		DataRow row = new DataRow(this);
		row.loadFromXml(rowNode);
		return row;
	}

	/** The table as a TABLE element in the form readXml reads; its rows only when withRows. */
	public final String toXml(boolean withRows) {
		// Each call builds a new DOM document. Any parser or transformer failure returns null
		// instead of text.
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element tableElement = doc.createElement("TABLE");
			tableElement.setAttribute("Id", "" + id);
			tableElement.setAttribute("Name", name);
			tableElement.setAttribute("KeyName", keyName);
			// MethodId is written even when it is -1; readXml then parses it, and linkMethod finds
			// nothing.
			tableElement.setAttribute("MethodId", "" + methodId);
			doc.appendChild(tableElement);
			Element columnsElement = doc.createElement("COLUMNS");
			tableElement.appendChild(columnsElement);
			for (int i = 0; i < columns.size(); i++)
				((DataItem) columns.elementAt(i)).appendToXml(doc, columnsElement);
			if (withRows) {
				Element rowsElement = doc.createElement("ROWS");
				tableElement.appendChild(rowsElement);
				for (int i = 0; i < rows.size(); i++)
					((DataRow) rows.elementAt(i)).appendToXml(doc, rowsElement);
			}
			StringWriter sw = new StringWriter();
			// The default transformer's output is returned as it is, XML declaration included.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception ex) {
			return null;
		}
	}

	/** Rows matching every filter; all rows when filters is null. */
	public final DataTable where(Buffer filters) {
		// Matched rows are the same DataRow objects, not copies, so a change made through the
		// result shows in this table too.
		DataTable result = derive(columns);
		for (int i = 0; i < rows.size(); i++) {
			DataRow row = (DataRow) rows.elementAt(i);
			boolean matched = true;
			if (filters != null) {
				Vector fc = filters.getColumns();
				// Filters are combined with AND, and checking stops at the first one that fails.
				// An empty Buffer matches every row.
				for (int j = 0; j < fc.size() && matched; j++)
					matched = row.matchesFilter((FilterColumn) fc.elementAt(j));
			}
			if (matched) result.rows.add(row);
		}
		return result;
	}

	/**
	 * Inner join: a row is paired with each row of the join table whose JoinColumnName equals its
	 * ColumnName. The join table's columns are added as "JoinTableName.column".
	 */
	public final DataTable join(JoinFilterList joins) {
		// Each join builds on the previous result, so a later join can refer to columns that an
		// earlier one added.
		DataTable current = this;
		for (int k = 0; k < joins.getCount(); k++) {
			JoinFilterItem item = joins.getItem(k);
			DataTable other = item.getJoinResult();
			// A join whose result table is null is skipped, and current stays as it was.
			if (other == null) continue;
			// The left columns come first, then the other table's. For example, joining Users (id,
			// name) onto Orders (id, userId) gives id, userId, Users.id and Users.name.
			Vector newColumns = new Vector(current.columns);
			for (int i = 0; i < other.columns.size(); i++) {
				DataItem c = (DataItem) other.columns.elementAt(i);
				newColumns.add(new DataItem(other.getName() + separator + c.getName(), c.getDefaultValue()));
			}
			DataTable result = current.derive(newColumns);
			// The left value is first looked up as "TableName.ColumnName", which exists only in a
			// table that was already joined. Otherwise the plain ColumnName is read by name.
			int leftIndex = current.getColumnIndex(item.getTableName() + separator + item.getColumnName());
			for (int i = 0; i < current.rows.size(); i++) {
				DataRow row = (DataRow) current.rows.elementAt(i);
				String left = leftIndex != -1 ? row.getField(leftIndex) : row.getFieldByName(item.getColumnName());
				for (int j = 0; j < other.rows.size(); j++) {
					DataRow joinRow = (DataRow) other.rows.elementAt(j);
					// The right value is turned into text with "" plus the field, so a null field
					// becomes "null". The left value must be non-null to match anything.
					if (left != null && left.compareTo("" + joinRow.getFieldByName(item.getJoinColumnName())) == 0) {
						// A row with no match is dropped, and a row with several matches gets one
						// copy for each: one order matching two users yields two rows.
						DataRow newRow = result.copyRow(row);
						// The right fields go after all the left columns, by position, in the
						// column order built above.
						for (int c = 0; c < joinRow.size(); c++)
							newRow.setField(current.columns.size() + c, joinRow.getField(c));
						result.rows.add(newRow);
					}
				}
			}
			current = result;
		}
		return current;
	}

	/**
	 * The new row belongs to the target table and only gets the source row's field values, so
	 * widening it does not change the source row.
	 */
	private DataRow copyRow(DataRow row) {
		DataRow newRow = new DataRow(this);
		for (int c = 0; c < row.size(); c++)
			newRow.setField(c, row.getField(c));
		return newRow;
	}

	/** Adds one column per set; its value is the set's data with "[column]" taken from the row. */
	public final DataTable addVirtualColumns(DataSetList sets) {
		// Each set adds one column, named after the set and with an empty default, after the
		// existing columns.
		Vector newColumns = new Vector(columns);
		for (int i = 0; i < sets.count(); i++)
			newColumns.add(new DataItem(sets.getSet(i).getName(), ""));
		DataTable result = derive(newColumns);
		for (int r = 0; r < rows.size(); r++) {
			DataRow row = (DataRow) rows.elementAt(r);
			DataRow newRow = result.copyRow(row);
			// The text is resolved against the original row. A set can therefore refer only to
			// real columns, never to another virtual column.
			for (int i = 0; i < sets.count(); i++)
				newRow.setField(columns.size() + i,
						FlexItemView.resolveBracketedText(row, sets.getSet(i).getData().getValue()));
			result.rows.add(newRow);
		}
		return result;
	}

	/** The first row of each value of the column. */
	public final DataTable distinct(String columnName) {
		DataTable result = derive(columns);
		// Keys are the text form of the field, so a missing value and the text "null" count as the
		// same value. Later rows with a value already seen are dropped, which keeps the first row
		// for each value.
		Hashtable seen = new Hashtable();
		for (int i = 0; i < rows.size(); i++) {
			DataRow row = (DataRow) rows.elementAt(i);
			String value = "" + row.getFieldByName(columnName);
			if (!seen.containsKey(value)) {
				seen.put(value, row);
				result.rows.add(row);
			}
		}
		return result;
	}

	/** Numbers compare as numbers, other text as text; type "Desc" reverses the order. */
	public final DataTable orderBy(final String columnName, String type) {
		DataTable result = derive(columns);
		// A copy of the row list is sorted, so this table's own order is left alone.
		result.rows.addAll(rows);
		// Only the exact text of DataSource.SORT_DESC reverses the order; any other type sorts
		// ascending.
		final int sign = DataSource.SORT_DESC.compareTo(type) == 0 ? -1 : 1;
		Collections.sort(result.rows, new Comparator() {
			public int compare(Object a, Object b) {
				String va = "" + ((DataRow) a).getFieldByName(columnName);
				String vb = "" + ((DataRow) b).getFieldByName(columnName);
				try {
					// When both values parse, they compare as numbers, so "9" comes before "10".
					// If either fails to parse, both compare as text, where "10" comes before "9".
					// Collections.sort is stable, so rows with equal values keep their earlier
					// order.
					return sign * Double.compare(Double.parseDouble(va), Double.parseDouble(vb));
				} catch (NumberFormatException ex) {
					return sign * va.compareTo(vb);
				}
			}
		});
		return result;
	}

	@Override
	public final String toString() {
		return name;
	}
}
