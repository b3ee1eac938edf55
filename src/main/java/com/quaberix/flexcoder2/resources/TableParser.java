/*
 * Holds the DataTable objects in one Vector, and writes them to and reads them back from the local
 * database through DatabaseHelper. parseNode fills tables from XML. Each table that accepts its
 * XML is stored, and then the current page is refreshed for it. getTable(int) always returns a
 * table: it creates a table for a new id and restores it from storage. getTable(String) only looks
 * up tables already loaded.
 */
package com.quaberix.flexcoder2.resources;

import android.content.ContentValues;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataTable;
import com.quaberix.flexcoder2.items.ItemInfo;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The tables of TABLES (format in DataTable), by id and by name. Rows read from XML are kept in
 * the database through DatabaseHelper; a table first asked for by id comes back from there.
 */
public final class TableParser {

    /**
     * Set to the last TableParser made; parseNode reaches the page through DynamicActivity
     * instead.
     */
    public static TableParser instance;

    /**
     * At most one table per id, because getTable(int) creates a table only when none is found.
     */
    private Vector tables = new Vector();

    public TableParser() {
        instance = this;
    }

    /**
     * An id not seen yet gets a new table, filled from the database when it was stored there, so
     * that data sources can name tables that TABLES brings later.
     */
    public final DataTable getTable(int id) {
        for (int i = 0; i < tables.size(); i++) {
            DataTable table = (DataTable) tables.elementAt(i);
            if (table.getId() == id) {
                return table;
            }
        }
        DataTable table = new DataTable(id);
        // The table is added before restore, so it is kept even if restoring fails and it stays
        // empty.
        tables.add(table);
        restore(table);
        return table;
    }

    public final DataTable getTable(String name) {
        for (int i = 0; i < tables.size(); i++) {
            DataTable table = (DataTable) tables.elementAt(i);
            // Returns null when no loaded table has the name; no table is created or restored.
            if (table.getName().compareTo(name) == 0) {
                return table;
            }
        }
        return null;
    }

    public final void parseNode(Node tablesNode) {
        NodeList nl = tablesNode.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getNodeName().compareTo("TABLE") != 0) {
                continue;
            }
            // A TABLE without a numeric Id throws out of the loop and ends the parse.
            DataTable table = getTable(Integer.parseInt(node.getAttributes().getNamedItem("Id").getNodeValue()));
            // Only when readXml reports true are the rows stored and the current page refreshed.
            if (table.readXml(node)) {
                store(table);
                try {
                    ItemInfo page = DynamicActivity.instance.screenManager.getCurrentPage();
                    if (page != null) {
                        // A failed refresh is printed and skipped, so the rest of the tables are
                        // still parsed.
                        page.refreshFor(table);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /** Gives tables read before WEBSERVICES their methods. */
    public final void linkMethods() {
        for (int i = 0; i < tables.size(); i++) {
            DataTable table = (DataTable) tables.elementAt(i);
            // Tables that already have a method are left as they are.
            if (table.method == null) {
                table.linkMethod();
            }
        }
    }

    private static String storeName(DataTable table) {
        // The database table of table 7 is "T7".
        return "T" + table.getId();
    }

    private static void store(DataTable table) {
        try {
            String name = storeName(table);
            // The row table is created, emptied, and then refilled, so the stored rows are exactly
            // the table's rows now.
            DatabaseHelper.createTable(name, table.getColumns());
            DatabaseHelper.deleteRows(name, null);
            Vector rows = table.getRows();
            for (int i = 0; i < rows.size(); i++) {
                DatabaseHelper.insertOrUpdate(name, ((DataRow) rows.elementAt(i)).toContentValues(), null);
            }
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.idColumn, table.getId());
            cv.put(DatabaseHelper.nameColumn, table.getName());
            cv.put(DatabaseHelper.dataColumn, table.toXml(false));
            // The table's XML is kept in tablesTable under its id, replacing any earlier entry
            // with that id; restore reads it back by id.
            DatabaseHelper.insertOrUpdate(DatabaseHelper.tablesTable, cv, DatabaseHelper.idColumn + "=?", "" + table.getId());
        } catch (Exception ex) {
            // Failures are only printed, so the in-memory table stays loaded even when storing it
            // fails.
            ex.printStackTrace();
        }
    }

    private static void restore(DataTable table) {
        String data = DatabaseHelper.loadDataById(table.getId());
        // An id with nothing stored leaves the new table empty.
        if (data != null) {
            try {
                // The stored XML is read first and the rows second, so the rows come from the
                // database table rather than from the XML.
                table.readXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(data.getBytes("UTF-8"))).getDocumentElement());
                table.setRows(DatabaseHelper.loadRows(table, storeName(table)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
