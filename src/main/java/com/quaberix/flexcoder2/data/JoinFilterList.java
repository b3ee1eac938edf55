/*
 * Ordered list of JoinFilterItems for one DataSource. DataSource uses its count to decide whether
 * to join, and allJoinsValid to decide whether its cached result is stale.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

public final class JoinFilterList {
	
	private int joinId;
	
	private Vector items;
	
	public JoinFilterList(int id) {
		super();
		this.joinId=id;
		this.items = new Vector();
	}
	
	/**
	 * Returns false once a join table is missing from TableParser or was updated after
	 * currentTime. Null items are skipped, and an empty list gives true.
	 */
	public final boolean allJoinsValid(long currentTime) {
		if (this.items==null) return true;
		for (int i=0;i<this.items.size();i++) {
			JoinFilterItem item = (JoinFilterItem)this.items.elementAt(i);
			if (item!=null) {
				DataTable table = com.quaberix.flexcoder2.resources.TableParser.instance.getTable(item.getJoinTableName());
				if (table==null || table.updatedAt > currentTime) return false;
			}
		}
		return true;
	}
	
	public final int getCount() { return (items==null)?0:items.size(); }
	public final JoinFilterItem getItem(int index) { return (items==null)?null:(JoinFilterItem)items.elementAt(index); }
	
	public final void addItem(JoinFilterItem item) {
		if (this.items==null) this.items = new Vector();
		this.items.add(item);
	}

}
