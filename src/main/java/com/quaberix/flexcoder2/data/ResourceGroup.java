/*
 * Holds the items of one resource under a numeric id, keeping at most one item per itemId, and
 * moves them to and from RESOURCE and ITEM XML elements. When a group is built, its id is drawn
 * from or registered with the resourceSlot counter. Bitmap, drawable and text always come from the
 * first item in the list, so the order left by addItem and readXml decides what is shown.
 */
package com.quaberix.flexcoder2.data;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ResourceGroup {
	public static int TYPE_NORMAL=1;
	public static int TYPE_ALT=2;
	
	public int resourceId;
	
	public boolean isDeleted=false;
	
	public Vector items = new Vector();
	
	// ---------------- Constructor
	
	private void initId(int resourceId) {
		// An id of -1 draws a new one from resourceSlot. A given id is registered with resourceSlot instead.
		if (resourceId==-1) this.resourceId = com.quaberix.flexcoder2.resources.IdCounter.instance.next(com.quaberix.flexcoder2.resources.IdCounter.resourceSlot);
		else {
			com.quaberix.flexcoder2.resources.IdCounter.instance.register(com.quaberix.flexcoder2.resources.IdCounter.resourceSlot, resourceId);
			this.resourceId = resourceId;
		}
	}
	public ResourceGroup(int resourceId, byte type) {
		initId(resourceId);
		
	}
	public ResourceGroup(int resourceId) {
		initId(resourceId);
	}
	// ----------------------------------
		
	private ResourceItem findItem(int itemId) {
		if (this.items != null && this.items.size() > 0) {
			for (int i=0;i<this.items.size();i++) {
				ResourceItem item = (ResourceItem)this.items.elementAt(i);
				if (item.itemId==itemId) return item;
			}
		}
		return null;
	}
	
	private ResourceItem firstItem() {
		if (this.items != null && this.items.size() > 0) {
			ResourceItem item = (ResourceItem)this.items.elementAt(0);
			return item;
		}
		return null;
	}
	
	public final int getResourceId() { return this.resourceId; }	
	/**
	 * Unlike the constructors, this sets the id without registering it with resourceSlot.
	 */
	public final void setResourceId(int resourceId) { this.resourceId = resourceId; }
	
	/**
	 * An item with the same itemId is removed and the new one goes to the end, so replacing
	 * reorders the list. With items 1 and 2, adding a new item 1 puts item 2 first, and firstItem
	 * then returns item 2.
	 */
	public final void addItem(ResourceItem item) {
		if (this.items==null) this.items = new Vector();
		ResourceItem existing = findItem(item.itemId);
		if (existing != null) this.items.remove(existing);
		this.items.add(item);
	}
		
	/**
	 * IsDelete is written as "1" or "0", and each item then writes itself inside the new RESOURCE
	 * element.
	 */
	public final void writeXml(Document doc, Element parent) {
		Element resourceElement = doc.createElement("RESOURCE");
		resourceElement.setAttribute("Id", this.resourceId + "");
		resourceElement.setAttribute("IsDelete", (this.isDeleted)?"1":"0");
		parent.appendChild(resourceElement);
		if (this.items != null) {
			for (int i=0; i<this.items.size(); i++) {
				ResourceItem resourceItem = (ResourceItem)this.items.elementAt(i);
				resourceItem.writeXml(doc, resourceElement);				
			}
		}
	}
	
	/**
	 * Replaces all current items with the ITEM children. Each child needs a numeric Id, and a
	 * repeated Id keeps the later item. The node's own attributes are not read, so resourceId is
	 * left as it is.
	 */
	public final void readXml(Node rootElement) {

		NodeList children = rootElement.getChildNodes();
		this.items = new Vector();
		for (int i=0;i<children.getLength();i++) {
			Node itemNode = children.item(i);
			if (itemNode.getNodeName().compareTo("ITEM")==0) {
				int itemId = Integer.parseInt(itemNode.getAttributes().getNamedItem("Id").getNodeValue());
				ResourceItem item = new ResourceItem(itemId,this);
				item.readXml(itemNode);
				this.addItem(item);
			}
		}
				
	}

	
	public final Bitmap getBitmap() {
		ResourceItem item = this.firstItem();
		if (item !=null) return item.getBitmap();
		return null;
	}
		
	/**
	 * When both stretch values are zero this returns a plain BitmapDrawable. Otherwise the chunk
	 * below drives a NinePatchDrawable with empty padding.
	 */
	public final Drawable getDrawable() {
		Drawable drawable;
		ResourceItem item = this.firstItem();
		if (item !=null) {
			
			// serialized nine-patch chunk
			byte[] chunks = new byte[84];
			
			chunks[0] = 1;
			chunks[1] = 2;
			chunks[2] = 2;
			chunks[3] = 9;
			
			chunks[12] = 25;
			chunks[16] = 26;
			chunks[20] = 23;
			chunks[24] = 24;
			
			// Stretch values are cast to byte, so a value above 127 wraps; for example, 200
			// becomes -56.
			chunks[32] = (byte)item.stretchX;
			chunks[36] = (byte)(item.stretchX+1);
			
			chunks[40] = (byte)item.stretchY;
			chunks[44] = (byte)(item.stretchY+1);
			
			chunks[48] = 1;
			chunks[52] = 1;
			chunks[56] = 1;
			chunks[60] = 1;
			chunks[64] = 1;
			chunks[68] = 1;
			chunks[72] = 1;
			chunks[76] = 1;
			chunks[80] = 1;
			
			if (item.stretchY==0 && item.stretchX==0) {

				drawable = new BitmapDrawable(item.getBitmap());			
			} else {
				drawable = new NinePatchDrawable(item.getBitmap(),chunks,new Rect(),"");
			}
				
			return drawable;
		}
		return null;
	}
		
	public final String getText() {
		ResourceItem item = this.firstItem();
		if (item !=null) return item.getText();
		return null;
	}
	
}
