package com.quaberix.flexcoder2.resources;

import com.quaberix.flexcoder2.data.DataSource;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PageRegistry {

    public static PageRegistry instance;

    protected static Vector pages = new Vector();

    public PageRegistry() {
        instance = this;
    }

    // identify by ID
    public static DataSource findById(int id) {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                DataSource r = (DataSource) pages.elementAt(i);
                if (r.tableId == id) {
                    return r;
                }
            }
        }
        return null;
    }

    public static void loadFromNode(Node none) {
        DataSource item;
        NodeList objects = (NodeList) none.getChildNodes();
        for (int u = 0; u < objects.getLength(); u++) {
            Node no = (Node) objects.item(u);
            // skips text nodes, such as the whitespace of indented XML
            if (no.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            int id = Integer.parseInt(no.getAttributes().getNamedItem("Id").getNodeValue());
            String name = "";
            if (no.getAttributes().getNamedItem("Name") != null) {
                name = no.getAttributes().getNamedItem("Name").getNodeValue();

            }
            try {
                item = findById(id);
                if (item == null) {
                    item = new DataSource(id, name);
                }


                item.readXml(no);
                if (pages == null) {
                    pages = new Vector();
                }

                DataSource item1 = (DataSource) findById(item.tableId);
                if (item1 != null) {
                    pages.remove(item1);
                }
                pages.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
