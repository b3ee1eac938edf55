/*
 * Holds one style: named string properties read from XML, plus fields cached from a few keys for
 * the background and icon images and for the icon's size, margin and alignment. The constructor
 * takes or registers an id in the counter's style slot. loadProperties fills the list and the
 * cached fields from a definition node. The getters later reload the images and turn the size
 * strings into pixels.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StyleRegistry;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ObjectProperties {
	 public String ownerType="ALL";
	 /**
	  * loadProperties removes any older entry with the same name before adding a new one, so
	  * loaded names stay unique.
	  */
	 public Vector properties=new Vector();
	 public ImageSource backgroundImage;
	 public ImageSource iconImage;
	 public String widthValue="0";
	 public String heightValue="0";
	 public String marginValue="0";
	 public String alignment=RIGHT;
	 private static String LEFT="Left";
	 private static String RIGHT="Right";
	 public int id;
	 /**
	  * Returns the first entry whose name equals name exactly, or null when none does or when the
	  * list is null.
	  */
	 private Property findProperty(String name)
	 {
		 if (properties!=null)
		 for (int t=0;t<properties.size();t++)
		 {
			 Property p=(Property)properties.elementAt(t);
			 if (p.name.compareTo(name)==0)
				 return p;
		 }
		 return null;
	 }
	 public ObjectProperties(int id) {
		 // -1 requests a fresh id from styleSlot; any other value is registered with the
		 // counter.
		 if (id==-1)
			id=IdCounter.instance.next(IdCounter.styleSlot); 
		 else
			 IdCounter.instance.register(IdCounter.styleSlot, id);
		this.id=id;
	}
	 public final ImageSource getBackgroundImage()
	 {
		 if (backgroundImage!=null)
		 {
			 // The image is reloaded on each call before it is returned.
			 backgroundImage.reload();
		 }
		 return backgroundImage;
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
	  * Reads each PROPERTY element inside every PROPERTIES child. A later element with the same
	  * name, even one from an earlier call, replaces the older entry.
	  */
	 public final void loadProperties(final Node definition)
	 {
		 NodeList children=definition.getChildNodes();
			 for (int b=0;b<children.getLength();b++)
			 {
				 
			String name=children.item(b).getNodeName();
			 if (name.compareTo("PROPERTIES")==0)
			 {
				 NodeList propertyNodes=children.item(b).getChildNodes();
			     
			     for (int t=0;t<propertyNodes.getLength();t++)
				 {
			    	 String childName=propertyNodes.item(t).getNodeName();
					 if (childName.compareTo("PROPERTY")==0)
					 {
						 // Both attributes must exist; getNamedItem returns null for a missing
						 // one, and getNodeValue then throws.
						 String propertyName=propertyNodes.item(t).getAttributes().getNamedItem("Name").getNodeValue();
						 String propertyValue=propertyNodes.item(t).getAttributes().getNamedItem("Value").getNodeValue();
						 // OwnerObjectType sets ownerType and is never added to the list.
						 if (propertyName.compareTo( "OwnerObjectType")==0)
						 {
							 this.ownerType=propertyValue;
						 }
						 else {
							 if (properties==null)
								 properties=new Vector();	
							 else {
								 try
								 {
									 properties.remove(this.findProperty(propertyName));
								 }
								 catch(Exception e)
								 {}
							 }
							 properties.add(new Property(propertyName, propertyValue));
							 // A matching key also updates its cached field, so the last loaded
							 // value wins.
							 if (propertyName.compareTo(StyleRegistry.bgResourceKey)==0)
							 {
								if (propertyValue!=null)
								 {
									 backgroundImage=new ImageSource(propertyValue);
								 }
							 } 
							 else if (propertyName.compareTo(StyleRegistry.iconResourceKey)==0)
							 {
								if (propertyValue!=null)
								 {
									 iconImage=new ImageSource(propertyValue);
								 }
							 }
							 else if (propertyName.compareTo(StyleRegistry.iconMarginKey)==0){
								 marginValue=propertyValue;
							 }
							 else if (propertyName.compareTo(StyleRegistry.iconAlignmentKey)==0)
							 {
								 alignment=propertyValue;
							 }
							 else if (propertyName.compareTo(StyleRegistry.iconWidthKey)==0)
							 {
								 widthValue=propertyValue;
							 }
							 else if (propertyName.compareTo(StyleRegistry.iconHeightKey)==0)
							 {
								 heightValue=propertyValue;
							 }
							 
						 }
			}
		 }
		 }
		 }
		
	 }
	 public ImageSource getIconImage() {
		 if (iconImage!=null)
		 {
			 iconImage.reload();
		 }
		return iconImage;
	}
	public boolean isRightAligned() {
		// Only the exact string "Right" counts as right aligned; "right" or null give false.
		return (this.alignment!=null && alignment.compareTo(RIGHT)==0);
	}
	public int getWidthPixels() {
		// The value is converted by the activity's parseDimension on each call, and an unset size
		// passes "0".
		return DynamicActivity.instance.parseDimension(this.widthValue);
	}
	public int getHeightPixels() {
		return DynamicActivity.instance.parseDimension(this.heightValue);
	}
	public int getMarginPixels() {
		return DynamicActivity.instance.parseDimension(this.marginValue);
	}
}
