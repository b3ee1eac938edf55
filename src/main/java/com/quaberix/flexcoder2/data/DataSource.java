/*
 * Produces a filtered view of a DataTable. readXml sets the base table, filters, joins, virtual
 * columns, distinct and ordering, and getResult builds the view from them. The built table is
 * cached. It is rebuilt when the base or a join table has an updatedAt later than the last build,
 * or when a filter or virtual column text differs from the snapshot taken at that build. getRow,
 * findRow, getCount and getXml all read through getResult, so any of them may trigger a rebuild.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.ActionValue;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataSource {
	
	private DataTable baseQuery;
	private JoinFilterList joinFilters;
	private Buffer filters;
	private DataSetList virtualColumns;
	private DataTable result;
	
	private String[] filterValues;
	private String[] virtualColumnValues;
		
	/**
	 * An empty distinct or orderValue means that step is skipped. orderType is used only when
	 * orderValue is set.
	 */
	private String distinct="";
	private String orderValue="";
	private String orderType=SORT_ASC;
	
	/**
	 * The maximum age allowed by isExpired, measured against the base table's last load time in
	 * the units of StringUtils.now().
	 */
	private long expireTime=1000;
	/**
	 * Set when getResult finishes a rebuild; it stays 0 until then.
	 */
	private long lastLoadTime=0;
	
	public int id;
	private String label;
	
	public static String SORT_DESC="Desc";
	public static String SORT_ASC="Asc";
	
	/**
	 * The snapshot arrays are compared by position with the current texts. Any exception, such as
	 * there now being more filter columns than were recorded, counts as a change and forces a
	 * rebuild. A missing result or base table also fails the check.
	 */
	private boolean isCacheValid() {
		if (this.result == null) return false;
		if (this.baseQuery==null || this.baseQuery.updatedAt>this.lastLoadTime) return false;
		try {
			// join filters changed ?
			if (this.joinFilters != null && !this.joinFilters.allJoinsValid(this.lastLoadTime)) 
				return false;
			// filters changed ?
			if (filters != null) {
				Vector fc = filters.getColumns();
				
				for (int i=0;i<fc.size();i++) {
					ActionValue data = ((FilterColumn)fc.elementAt(i)).getData();
					String text = data.getText();
					if (this.filterValues[i].compareTo(text)!=0) 
						return false;
				}
			}
			// virtualColumns changed ?
			if (this.virtualColumns != null) {
				Vector fc = this.virtualColumns.getSets();
				for (int i=0;i<fc.size();i++) {
					String text = ((NamedData)fc.elementAt(i)).getData().getText();
					if (this.virtualColumnValues[i].compareTo(text)!=0) return false;
				}
			}

			return true;
		}catch (Exception ex) {}
		return false;
	}
	
	public DataSource(int id, String label) {
		// An id of -1 takes the next value from the dataSourceSlot counter. Any other value is used as
		// given.
		this.id = (id==-1)?com.quaberix.flexcoder2.resources.IdCounter.instance.next(com.quaberix.flexcoder2.resources.IdCounter.dataSourceSlot):id;
		this.label = label;
	}
	
	/* -- api */
	
	public final DataTable getBaseQuery() { return this.baseQuery; }
		
	public final DataRow getRow(int index) { return this.getResult().getRow(index); }
	/**
	 * Expects "column=value": "Name=Bob" returns the first row whose Name field matches Bob.
	 * "a=b=c" gives three parts and "Name=" gives one, since split drops the trailing empty part,
	 * so both return null.
	 */
	public final DataRow findRow(String expr) { 
		String[] parts = expr.split("=");
		if (parts !=null && parts.length==2) {
			Vector rows = this.getResult().getRows();
			if (rows != null) {
				for (int i=0;i<rows.size();i++) {
					DataRow row = (DataRow)rows.elementAt(i);
					if (row!=null && DataRow.matches(row.getFieldByName(parts[0]), "=", parts[1])) {
						return row;
					}
				}
			}
		}
		return null; 
	}
		
	/**
	 * Writes an OBJ element holding the base table's id and its method's ContentId, under parent
	 * or as the document root when parent is null. Each method input is then written beneath it.
	 * Without a base table or method, nothing is written.
	 */
	public final void appendXml(Document doc, Element parent) {
		
		if (this.baseQuery==null || this.baseQuery.method==null) return;
						
		WebServiceMethod method = this.baseQuery.method;
		int wsId = this.baseQuery.getId();
        Element objElement = doc.createElement("OBJ");
        objElement.setAttribute("WSTableId", wsId+"");
        objElement.setAttribute("ContentId", method.contentId);
        
        if (parent==null)
        	doc.appendChild(objElement);
        else
        	parent.appendChild(objElement);
		
		if (method.inputs!=null && method.inputs.size() > 0) {
			for (int i=0;i<method.inputs.size();i++) {
				((MethodParam)method.inputs.elementAt(i)).toXml(doc, objElement);
			}
		}	
		
	}
			
	public final void readXml(Node dataNode) {
		
		// Each of these attributes is optional and keeps its default when absent.
		if (dataNode.getAttributes().getNamedItem("Distinct")!=null) this.distinct  = dataNode.getAttributes().getNamedItem("Distinct").getNodeValue();
		if (dataNode.getAttributes().getNamedItem("OrderValue")!=null) this.orderValue  = dataNode.getAttributes().getNamedItem("OrderValue").getNodeValue();
		if (dataNode.getAttributes().getNamedItem("OrderType")!=null) this.orderType  = dataNode.getAttributes().getNamedItem("OrderType").getNodeValue();
		
		NodeList nl = dataNode.getChildNodes();
		
		// Children are matched by name, and a repeated name replaces what the earlier child set.
		// Every kind except XML_VIRTUALCOLUMNS needs a numeric Id attribute.
		for (int i=0;i<nl.getLength();i++) {
			Node currentNode = nl.item(i);
			if (currentNode.getNodeName().compareTo("TABLE")==0) {
				int tableId = Integer.parseInt(currentNode.getAttributes().getNamedItem("Id").getNodeValue());
				
				if (currentNode.getAttributes().getNamedItem("ExpireTime")!=null) {
					this.expireTime = Long.parseLong(currentNode.getAttributes().getNamedItem("ExpireTime").getNodeValue());
				}
				
				// The base table is taken by id from TableParser.instance, not parsed from this
				// node.
				this.baseQuery = com.quaberix.flexcoder2.resources.TableParser.instance.getTable(tableId);
			}
			if (currentNode.getNodeName().compareTo("FILTERS")==0) {
				int filterId = Integer.parseInt(currentNode.getAttributes().getNamedItem("Id").getNodeValue());
				Buffer buf = new Buffer(filterId);
				buf.readXml(currentNode);
				this.filters = buf;
			}
			if (currentNode.getNodeName().compareTo("JOINFILTERS")==0) {
				int jfId = Integer.parseInt(currentNode.getAttributes().getNamedItem("Id").getNodeValue());
				JoinFilterList jf = new JoinFilterList(jfId);
				
				NodeList itemNodes = currentNode.getChildNodes();
				for (int x=0;x<itemNodes.getLength();x++) {
					Node itemNode = itemNodes.item(x);
					if (itemNode.getNodeName().compareTo("JOINFILTERITEM")==0) {
						JoinFilterItem jfi = new JoinFilterItem();
						jfi.readXml(itemNode);
						jf.addItem(jfi);
					}
				}
				
				this.joinFilters = jf;
			}
			if (currentNode.getNodeName().compareTo("XML_VIRTUALCOLUMNS")==0) {
				DataSetList ds = new DataSetList();
				
				NodeList itemNodes = currentNode.getChildNodes();
				for (int x=0;x<itemNodes.getLength();x++) {
					Node itemNode = itemNodes.item(x);
					if (itemNode.getNodeName().compareTo("XML_VIRTUALCOLUMNITEM")==0) {
						NamedData nd = new NamedData();
						nd.loadFromXml(itemNode);
						ds.addSet(nd);
					}
				}
				
				this.virtualColumns = ds;			
				
			}
		}
	}

	public final DataTable getResult() {
		
		if (this.isCacheValid()) {
			// cache is valid

		} else {
			
			if (this.joinFilters!=null && this.joinFilters.getCount() > 0) {
				// With joins, the filters are applied before the join and again after it; without
				// joins they are applied once.
				this.result = this.baseQuery.where(filters).join(this.joinFilters).where(filters);
			} else {
				this.result = this.baseQuery.where(filters);
			}

			
			// Add virtual columns
			if (virtualColumns != null && virtualColumns.count()!=0) this.result = this.result.addVirtualColumns(virtualColumns);

			// Distinct runs after the virtual columns are added and ordering runs last, so sorting
			// sees the final row set.
			if (distinct!=null && distinct.compareTo("")!=0) 
				this.result = this.result.distinct(distinct);
				
			if (orderValue!=null && orderValue.compareTo("")!=0) 
				this.result = this.result.orderBy(this.orderValue, this.orderType);
			
		
			// Records the texts that isCacheValid compares against, then stamps the build time. An
			// exception here leaves lastLoadTime unchanged.
			try {
				
				if (filters != null) {
					Vector fc = filters.getColumns();
										
					this.filterValues=new String[fc.size()];
					
					for (int i=0;i<fc.size();i++) {
						ActionValue data = ((FilterColumn)fc.elementAt(i)).getData();
						String text = data.getText();
						this.filterValues[i]=text;
					}
				}
					
				if (this.virtualColumns != null) {
					Vector fc = this.virtualColumns.getSets();
					virtualColumnValues=new String[fc.size()];
					for (int i=0;i<fc.size();i++) {
						String text = ((NamedData)fc.elementAt(i)).getData().getText();
						this.virtualColumnValues[i]=text;
					}
				}	
				this.lastLoadTime = com.quaberix.flexcoder2.resources.StringUtils.now();
			}catch (Exception ex) {}
		}  
		
	
		return this.result;

	}
	
	public final String getXml() {
			return this.getResult().toXml(true);

	}
	
	public final int getCount() { 
		return this.getResult().getRowCount();
	}
	
	/**
	 * Acts on the base table only; the cached result itself is not cleared here.
	 */
	public final void invalidate() {
		if (this.baseQuery != null) {
			this.baseQuery.reset();
		}
	}

	/**
	 * Returns false when there is no base table, because the null access is caught.
	 */
	public final boolean isReady() {
		try {
			return this.baseQuery.ready;
		}catch (Exception ex) {}
		return false;
	}
		
	/**
	 * True when no base table is set, or when more than expireTime has passed since the base table
	 * last loaded.
	 */
	public final boolean isExpired() {
		if (this.baseQuery==null) return true;
		return (com.quaberix.flexcoder2.resources.StringUtils.now() - this.baseQuery.getLastLoadTime()) > this.expireTime;
	}
	
	@Override
	public final String toString() {
		// Falls back to "DataSource - " plus the id when no label is set.
		return ((this.label==null)?"DataSource - "+this.id:this.label);
	}
	
}
