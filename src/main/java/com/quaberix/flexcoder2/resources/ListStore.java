/*
 * Keeps the ResourceGroup objects in one Vector, looked up by id. loadFromNode replaces or deletes
 * groups by their Id. createResourceGroup adds a one-item group for a bitmap. appendToXml writes
 * every group, in Vector order, under one new RESOURCES element. There is at most one group per
 * id, because every add is preceded by a remove of the same id.
 */
package com.quaberix.flexcoder2.resources;

import android.graphics.Bitmap;

import com.quaberix.flexcoder2.data.ResourceGroup;
import com.quaberix.flexcoder2.data.ResourceItem;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The resource groups (images and texts) of RESOURCES: RESOURCE Id IsDelete > ITEM. A group with
 * IsDelete="1" is removed.
 */
public final class ListStore {

    /**
     * In order of insertion; a replaced group moves to the end.
     */
    private Vector groups = new Vector();

    public ListStore() {
    }

    public final ResourceGroup findById(int id) {
        for (int i = 0; i < groups.size(); i++) {
            ResourceGroup group = (ResourceGroup) groups.elementAt(i);
            // A linear search; it returns null when no group has the id.
            if (group.getResourceId() == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * A group holding one item with the bitmap; id -1 takes a new id. It replaces a group of the same id.
     */
    public final ResourceGroup createResourceGroup(int id, Bitmap bitmap) {
        ResourceGroup group = new ResourceGroup(id);
        // The single item has index 0 and belongs to the new group.
        ResourceItem item = new ResourceItem(0, group);
        item.bitmap = bitmap;
        group.addItem(item);
        // The id is read back from the group, so a -1 request removes the group with the id
        // actually given. When there is none, findById returns null and nothing matches, so
        // nothing is removed.
        groups.remove(findById(group.getResourceId()));
        // The group is removed before it is added, so the new group is never the one removed.
        groups.add(group);
        return group;
    }

    public final void loadFromNode(Node resources) {
        NodeList nl = resources.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // A missing Id attribute throws out of the loop and ends the load.
            int id = Integer.parseInt(node.getAttributes().getNamedItem("Id").getNodeValue());
            Node deleted = node.getAttributes().getNamedItem("IsDelete");
            // The old group is removed in both cases, so IsDelete="1" deletes it and any other
            // value replaces it.
            groups.remove(findById(id));
            // Only the exact text "1" deletes; "true" or "0" loads the group.
            if (deleted == null || deleted.getNodeValue().compareTo("1") != 0) {
                ResourceGroup group = new ResourceGroup(id);
                group.readXml(node);
                groups.add(group);
            }
        }
    }

    public final void appendToXml(Document doc, Element parent) {
        // A new RESOURCES element is always added, even when there are no groups.
        Element resources = doc.createElement("RESOURCES");
        parent.appendChild(resources);
        for (int i = 0; i < groups.size(); i++) {
            ((ResourceGroup) groups.elementAt(i)).writeXml(doc, resources);
        }
    }
}
