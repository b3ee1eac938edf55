/*
 * Keeps a shared list of ObjectProperties styles that XML nodes fill and update, searched by id or
 * by owner type. loadFromNode adds, replaces or removes entries according to each child element's
 * Id and IsDeleted attributes.
 */
package com.quaberix.flexcoder2.resources;

import com.quaberix.flexcoder2.data.ObjectProperties;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StyleRegistry {

    public static StyleRegistry instance;

    public static String textColorKey = "Text Color";
    public static String textFontKey = "Text Font";
    public static String bgResourceKey = "Bg Resource";
    public static String iconResourceKey = "Icon Resource";
    public static String iconMarginKey = "Icon Margin";
    public static String iconAlignmentKey = "Icon Alignment";
    public static String iconWidthKey = "Icon Width";
    public static String iconHeightKey = "Icon Height";

    /**
     * Static, so the lookups work before any StyleRegistry is constructed and all instances see
     * one list.
     */
    protected static Vector items = new Vector();

    public StyleRegistry() {
        instance = this;
    }

    // identify by ID
    public static ObjectProperties findById(int id) {
        if (items != null) {
            // A linear search: the first entry with the id is returned, or null when none has it.
            for (int i = 0; i < items.size(); i++) {
                ObjectProperties r = (ObjectProperties) items.elementAt(i);
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    // identify by name
    public static ObjectProperties findByName(String name) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ObjectProperties r = (ObjectProperties) items.elementAt(i);
                if (r.ownerType.compareTo(name) == 0) {
                    return r;
                }
            }
        }
        return null;
    }

    public static void loadFromNode(Node cssListNode) {
        NodeList objects = cssListNode.getChildNodes();
        for (int u = 0; u < objects.getLength(); u++) {
            Node no = objects.item(u);
            // skips text nodes, such as the whitespace of indented XML
            if (no.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Id is required: a missing or non-numeric Id throws here, outside the try, and ends
            // the whole load.
            int id = Integer.parseInt(no.getAttributes().getNamedItem("Id").getNodeValue());
            String name = "";
            if (no.getAttributes().getNamedItem("Name") != null) {
                name = no.getAttributes().getNamedItem("Name").getNodeValue();

            }
            String isDeleted = "0";
            if (no.getAttributes().getNamedItem("IsDeleted") != null) {
                isDeleted = no.getAttributes().getNamedItem("IsDeleted").getNodeValue();
            }
            try {
                ObjectProperties style = findById(id);
                // Any IsDeleted value other than the exact string "0" counts as a deletion, and
                // deleting an unknown id does nothing.
                if (isDeleted.compareTo("0") == 0) {
                    if (style == null) {
                        style = new ObjectProperties(id);
                    }
                    // An existing style is updated in place from the node, so its id stays the
                    // same.
                    style.loadProperties(no);
                    if (items == null) {
                        items = new Vector();
                    } else {
                        try {
                            // The style is removed and added again, so an updated entry moves to
                            // the end of the list. For a new style findById returns null and
                            // nothing is removed.
                            items.remove(findById(style.id));
                        } catch (Exception ex) {
                        }
                    }
                    items.add(style);
                } else {
                    if (style != null) {
                        items.remove(style);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
