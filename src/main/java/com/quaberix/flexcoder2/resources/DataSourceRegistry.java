/*
 * Keeps one static list of DataSource objects shared through the class, built from the data-source
 * elements of an XML node. loadFromNode reuses an existing source with the same Id and lets it
 * read the element again. Otherwise it makes a new one, and then stores it in place of any entry
 * with that id. findById is the only lookup, and it returns null for an id it does not know.
 */
package com.quaberix.flexcoder2.resources;

import com.quaberix.flexcoder2.data.DataSource;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataSourceRegistry {

    /**
     * Set by the constructor to the last instance made, while the list itself is static and
     * shared.
     */
    public static DataSourceRegistry instance;

    protected static Vector dataSources = new Vector();

    public DataSourceRegistry() {
        instance = this;
    }

    // identify by ID
    public static DataSource findById(int id) {
        // A null list is treated as empty.
        if (dataSources != null) {
            for (int i = 0; i < dataSources.size(); i++) {
                DataSource r = (DataSource) dataSources.elementAt(i);
                // The first entry with this id is returned; loadFromNode keeps at most one entry
                // per id.
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    public static void loadFromNode(Node dataSourcesNode) {
        DataSource item;
        NodeList objects = dataSourcesNode.getChildNodes();
        for (int u = 0; u < objects.getLength(); u++) {
            Node no = objects.item(u);
            // skips text nodes, such as the whitespace of indented XML
            if (no.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // The Id is read outside the try, so an element without a numeric Id ends the whole
            // load, while errors in readXml only skip that element.
            int id = Integer.parseInt(no.getAttributes().getNamedItem("Id").getNodeValue());
            String name = "";
            if (no.getAttributes().getNamedItem("Name") != null) {
                name = no.getAttributes().getNamedItem("Name").getNodeValue();

            }
            try {
                // Reusing the same object keeps references held elsewhere pointing at the updated
                // source.
                item = findById(id);
                if (item == null) {
                    item = new DataSource(id, name);
                }


                item.readXml(no);
                if (dataSources == null) {
                    dataSources = new Vector();
                }

                // The lookup uses item.id as readXml left it, so the entry removed is the one with
                // that id.
                DataSource existing = findById(item.id);
                if (existing != null) {
                    dataSources.remove(existing);
                }
                // A source read again moves to the end: with ids 1, 2 and 3 stored, reloading 1
                // gives the order 2, 3, 1.
                dataSources.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
