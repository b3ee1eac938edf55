/*
 * Wraps one SQLite database opened through DynamicActivity. It has a fixed TABLES table of
 * id-keyed text data, plus all-text tables created on demand. All state is static: constructing
 * the helper once opens the database and sets instance, context and database, and every static
 * method assumes this has happened. Most methods swallow exceptions and return -1, null or an
 * empty result instead.
 */
package com.quaberix.flexcoder2.resources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataItem;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataTable;

import java.util.Vector;

public final class DatabaseHelper {
    public static DatabaseHelper instance;
    public static Context context;
    public static SQLiteDatabase database;
    public static String databaseName = "flexcoder";
    public static String tablesTable = "TABLES";
    public static String uniqueIdColumn = "UNIQUEID";
    public static String nameColumn = "NAME";
    public static String idColumn = "ID";
    public static String dataColumn = "DATA";

    public DatabaseHelper() {
        instance = this;
        context = DynamicActivity.instance;
        database = DynamicActivity.instance.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        // ID is UNIQUE, so a second insert of the same ID into TABLES throws, and insertOrUpdate
        // then falls back to an update.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tablesTable + " (" + uniqueIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + idColumn + " INTEGER UNIQUE," + nameColumn + " TEXT," + dataColumn + " TEXT);");
    }

    /**
     * Tries an insert first. Any failure leads to an update with the given where clause, unless
     * where is null. The result is the insert's row id, or -1 whenever the insert failed, however
     * the update went.
     */
    public static long insertOrUpdate(String tableName, ContentValues cv, String where, String... whereArgs) {
        long l = -1;
        try {
            l = database.insertOrThrow(quoteIdentifier(tableName), null, cv);
        } catch (Exception ex) {
            if (where != null) {
                updateRows(tableName, cv, where, whereArgs);
            }
        }
        return l;
    }

    private static long updateRows(String table, ContentValues cv, String where, String[] whereArgs) {
        long l = -1;
        try {
            l = database.update(quoteIdentifier(table), cv, where, whereArgs);
        } catch (Exception ex) {
        }
        return l;
    }

    public static String loadDataById(int id) {
        String data = null;
        try {
            // The int goes straight into the SQL. The DATA value of the first matching row is
            // returned, or null when no row matches or the query fails.
            String query = "SELECT * From " + tablesTable + " where " + idColumn + "=" + id;
            Cursor cur = database.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                data = cur.getString(cur.getColumnIndex(dataColumn));
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Reads every column as a string and stores it in the row by position, so field order follows
     * the table's column order. An error ends the reading and returns the rows gathered so far.
     */
    public static Vector loadRows(DataTable table, String tableName) {
        Vector rows = new Vector();
        try {
            String query = "SELECT * From " + quoteIdentifier(tableName);
            Cursor cur = database.rawQuery(query, null);
            if (cur != null) {
                String[] columns = cur.getColumnNames();

                if (cur.moveToFirst()) {
                    do {
                        DataRow row = new DataRow(table);
                        for (int i = 0; i < columns.length; i++) {
                            String value = cur.getString(i);
                            row.setField(i, value);
                        }
                        rows.add(row);
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        } catch (Exception ex) {
        }
        return rows;
    }

    public static void deleteRows(String tableName, String where) {
        try {
            // A null where clause deletes every row of the table.
            database.delete(quoteIdentifier(tableName), where, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Names columns by item position, so three non-null items give field0 TEXT, field1 TEXT,
     * field2 TEXT. Item contents are not read, and an existing table is left as it is.
     */
    public static void createTable(String tableName, Vector items) {
        String sql = "";
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DataItem item = (DataItem) items.elementAt(i);
                if (item != null) {
                    sql += "field" + i + " TEXT";
                    if (i < (size - 1)) {
                        sql += ", ";
                    }
                }
            }
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " (" + sql + ");");
    }

    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        // Wraps the name in double quotes and doubles any inner quote, so my"t becomes "my""t",
        // which lets names with spaces or quotes be used as identifiers.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
