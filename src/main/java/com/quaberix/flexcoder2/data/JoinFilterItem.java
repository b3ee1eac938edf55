package com.quaberix.flexcoder2.data;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Holds table, column, join table and join column names at indexes 0 to 3.
 */
public final class JoinFilterItem extends Vector {
		
	public JoinFilterItem() {
		super();
		// Starting with four empty strings keeps the getters in range before readXml runs.
		setFields("","","","");
	}
	
	private void setFields(String tableName, String colName,String joinTableName,String joinCol) {
		super.removeAllElements();
		super.add(tableName);
		super.add(colName);
		super.add(joinTableName);
		super.add(joinCol);
	}
	
	public final String getTableName() { return (String)this.get(0); }
	public final void readXml(Node iNode) {
		try {
			// All four arguments are evaluated before setFields runs. A single missing attribute
			// therefore throws first and leaves every field unchanged.
			setFields(
				iNode.getAttributes().getNamedItem("TableName").getNodeValue(),
				iNode.getAttributes().getNamedItem("ColumnName").getNodeValue(),
				iNode.getAttributes().getNamedItem("JoinTableName").getNodeValue(),
				iNode.getAttributes().getNamedItem("JoinColumnName").getNodeValue()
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
