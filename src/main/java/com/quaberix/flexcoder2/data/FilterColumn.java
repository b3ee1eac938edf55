/*
 * A filter column is a Vector holding the name at index 0, the type at 1 and the data value at 2,
 * filled from a filter XML node. DataSource reads the data text to detect filter changes.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.ActionValue;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class FilterColumn extends Vector {
	private int index;

	public FilterColumn(int index) {
		super();
		this.index = index;
	}
	
	public final String getName() { return (String)this.get(0); }
	
	// Name and Type are read before any DATA child. Each DATA child rewrites all three slots, so
	// the last one wins, and with none the vector stays as it was.
	public final void readXml(Node node) {
		
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		String type = node.getAttributes().getNamedItem("Type").getNodeValue();
		
		ActionValue data=null;

		NodeList children = node.getChildNodes();
		for (int k=0;k<children.getLength();k++) {
			Node child = children.item(k);
			if (child.getNodeName().compareTo("DATA")==0) {
				data = new ActionValue();
				data.loadFromXml(child);
				super.removeAllElements();
				super.add(name);
				super.add(type);
				super.add(data);
			}
		}									
	}
	
	public final String getType() { return (String)this.get(1); }
	// Slot 2 may hold a plain String, which is wrapped in a new ActionValue on each call.
	public final ActionValue getData() { 
		Object o = this.get(2);
		if (o instanceof String) {
			return new ActionValue((String)o);
			
		}
		return (ActionValue)this.get(2);
	}
	@Override
	public final String toString() { return this.getName(); }
}
