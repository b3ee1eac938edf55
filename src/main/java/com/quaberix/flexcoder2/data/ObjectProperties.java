package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StyleRegistry;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Property bag read from PROPERTIES XML. A few style keys also fill typed fields.
 */
public final class ObjectProperties {
	 public String ownerType="ALL";
	 public Vector properties=new Vector();
	 public ImageSource primaryItem;
	 public ImageSource secondaryItem;
	 public String widthValue="0";
	 public String heightValue="0";
	 public String depthValue="0";
	 public String alignment=RIGHT;
	 private static String LEFT="Left";
	 private static String RIGHT="Right";
	 public int index;
	 private Property findProperty(String name)
	 {
		 if (properties!=null)
		 for (int t=0;t<properties.size();t++)
		 {
			 Property p=(Property)properties.elementAt(t);
			 // Exact, case-sensitive match; the first match wins.
			 if (p.name.compareTo(name)==0)
				 return p;
		 }
		 return null;
	 }
	 public ObjectProperties(int index2) {
		 // -1 requests a fresh index from styleSlot; any other value is registered with the
		 // counter.
		 if (index2==-1)
			index2=IdCounter.instance.next(IdCounter.styleSlot); 
		 else
			 IdCounter.instance.register(IdCounter.styleSlot, index2);
		index=index2;
	}
	 public final ImageSource getPrimaryItem()
	 {
		 // The image is reloaded on every access.
		 if (primaryItem!=null)
		 {
			 primaryItem.reload();
		 }
		 return primaryItem;
	 }
	 
	 public final String getPropertyValue(final String name)
	 {
		 Property p=findProperty(name);
		 if (p!=null)
		 return p.value;
		 else
			 return null;
	 }
	 /**
	  * Reads every PROPERTY under every PROPERTIES child. A PROPERTY without a Name or Value
	  * attribute throws a NullPointerException.
	  */
	 public final void loadProperties(final Node definition)
	 {
		 NodeList outputs=definition.getChildNodes();
			 for (int b=0;b<outputs.getLength();b++)
			 {
				 
			java.lang.String name=outputs.item(b).getNodeName();
			 if (name.compareTo("PROPERTIES")==0)
			 {
				 NodeList subNodes=outputs.item(b).getChildNodes();
			     
			     for (int t=0;t<subNodes.getLength();t++)
				 {
			    	 java.lang.String pname=subNodes.item(t).getNodeName();
					 if (pname.compareTo("PROPERTY")==0)
					 {
						 String name2=subNodes.item(t).getAttributes().getNamedItem("Name").getNodeValue();
						 String value2=subNodes.item(t).getAttributes().getNamedItem("Value").getNodeValue();
						 // OwnerObjectType only sets ownerType and is never put in the list.
						 if (name2.compareTo( "OwnerObjectType")==0)
						 {
							 this.ownerType=value2;
						 }
						 else {
							 if (properties==null)
								 properties=new Vector();	
							 else {
								 try
								 {
									 // Dropping the earlier entry keeps names unique, so the last
									 // value wins. Removing null when there is no match changes
									 // nothing.
									 properties.remove(this.findProperty(name2));
								 }
								 catch(Exception e)
								 {}
							 }
							 properties.add(new Property(name2, value2));
							 // Typed fields are overwritten by later duplicates as well.
							 if (name2.compareTo(StyleRegistry.bgResourceKey)==0)
							 {
								if (value2!=null)
								 {
									 primaryItem=new ImageSource(value2);
								 }
							 } 
							 else if (name2.compareTo(StyleRegistry.iconResourceKey)==0)
							 {
								if (value2!=null)
								 {
									 secondaryItem=new ImageSource(value2);
								 }
							 }
							 else if (name2.compareTo(StyleRegistry.iconMarginKey)==0){
								 depthValue=value2;
							 }
							 else if (name2.compareTo(StyleRegistry.iconAlignmentKey)==0)
							 {
								 alignment=value2;
							 }
							 else if (name2.compareTo(StyleRegistry.iconWidthKey)==0)
							 {
								 widthValue=value2;
							 }
							 else if (name2.compareTo(StyleRegistry.iconHeightKey)==0)
							 {
								 heightValue=value2;
							 }
							 
						 }
			}
		 }
		 }
		 }
		
	 }
	 public ImageSource getSecondaryItem() {
		 if (secondaryItem!=null)
		 {
			 secondaryItem.reload();
		 }
		return secondaryItem;
	}
	/**
	 * Case-sensitive; a null alignment counts as left.
	 */
	public boolean isRightAligned() {
		return (this.alignment!=null && alignment.compareTo(RIGHT)==0);
	}
	/**
	 * The stored text is parsed on each call.
	 */
	public int getWidthPixels() {
		return DynamicActivity.instance.parseDimension(this.widthValue);
	}
	public int getHeightPixels() {
		return DynamicActivity.instance.parseDimension(this.heightValue);
	}
	public int getDepthPixels() {
		return DynamicActivity.instance.parseDimension(this.depthValue);
	}
}
