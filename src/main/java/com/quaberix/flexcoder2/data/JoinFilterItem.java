/*
 * A Vector of four strings in fixed order: table name, column name, join table name and join
 * column name, read from a JOINFILTERITEM node. The join table name is used to look up the joined
 * table in TableParser.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

import org.w3c.dom.Node;

public final class JoinFilterItem extends Vector {
		
	/**
	 * Starts with four empty strings, so all four getters have an index to read.
	 */
	public JoinFilterItem() {
		super();
		setFields("","","","");
	}
	
	private void setFields(String tableName, String columnName,String joinTableName,String joinColumnName) {
		super.removeAllElements();
		super.add(tableName);
		super.add(columnName);
		super.add(joinTableName);
		super.add(joinColumnName);
	}
	
	public final String getTableName() { return (String)this.get(0); }
	/**
	 * All four attributes are read before setFields runs. If any is missing, the exception is
	 * swallowed and the previous values remain.
	 */
	public final void readXml(Node node) {
		try {
			setFields(
				node.getAttributes().getNamedItem("TableName").getNodeValue(),
				node.getAttributes().getNamedItem("ColumnName").getNodeValue(),
				node.getAttributes().getNamedItem("JoinTableName").getNodeValue(),
				node.getAttributes().getNamedItem("JoinColumnName").getNodeValue()
			);
		}catch (Exception ex) {}
	}
	public final String getColumnName() { return (String)this.get(1); }
	public final String getJoinTableName() { return (String)this.get(2); }
	public final String getJoinColumnName() { return (String)this.get(3); }
	public final DataTable getJoinResult() { 
		return com.quaberix.flexcoder2.resources.TableParser.instance.getTable(this.getJoinTableName());
	}
	@Override
	public final String toString() { return this.getColumnName(); }

}
