/*
 * Creates and migrates the SQLite schema for table definitions that a subclass fills in during
 * construction. A fresh database gets one CREATE per definition. On a version change in either
 * direction, each existing table is renamed to temp_ plus its name, and all tables are dropped and
 * recreated. Rows are then copied back for the columns the old and new tables share, and each temp
 * table is dropped.
 */
package com.zendatra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DbHelperBase extends SQLiteOpenHelper {

    protected abstract void populateTables(List<DbDefinition> tables);

    private final List<DbDefinition> tables_ = new ArrayList<DbDefinition>();

    public DbHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
        // Runs before the subclass's own field initializers, so populateTables cannot rely on
        // subclass fields.
        populateTables(tables_);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Renaming must happen before recreateAllTables, whose DROP IF EXISTS would otherwise
        // remove the old data.
        for (DbDefinition def : tables_) {
            renameTableIfExists(db, def);
        }
        recreateAllTables(db);
        for (DbDefinition def : tables_) {
            copyDataFromTempTable(db, def);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private void copyDataFromTempTable(SQLiteDatabase db, DbDefinition def) {
        String tableName = def.getTableName();
        String tempTableName = "temp_" + tableName;
        try {
            if (!exists(db, tempTableName)) {
                return;
            }
            // Copies the columns that the old and the new table share.
            List<String> existingColumnList = new ArrayList<>(getTableColumns(db, tempTableName));
            // Only names in both tables are copied. For example, old (a, b, c) and new (a, c, d)
            // copy a and c, while d gets its default.
            existingColumnList.retainAll(getTableColumns(db, tableName));
            String existingColumns = StringUtils.join(existingColumnList, ", ");

            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s FROM %s", tableName,
                    existingColumns, existingColumns, tempTableName));
        } catch (Exception e) {
            // A failed copy is printed and swallowed so migration continues, and the temp table is
            // still dropped below.
            e.printStackTrace();
        }
        dropTable(db, tempTableName);
    }

    private void dropTable(SQLiteDatabase db, String tempTableName) {
        try {
            db.execSQL("DROP table " + tempTableName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {

        // Queries the table only to read the column names from the cursor.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        return Arrays.asList(columnNames);
    }

    private void renameTableIfExists(SQLiteDatabase db, DbDefinition def) {
        String tableName = def.getTableName();
        if (!exists(db, tableName)) {
            return;
        }

        // Removes a temp table left from an earlier run so the rename has no name clash.
        dropTable(db, "temp_" + tableName);
        db.execSQL("ALTER table " + tableName + " RENAME TO temp_" + tableName + ";");

    }

    private boolean exists(SQLiteDatabase db, String tableName) {
        // Looks up sqlite_master for a table of that name, binding the name as an argument.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
        Cursor cursor = db.rawQuery(query, new String[] { tableName });
        boolean exists = cursor.moveToNext();
        cursor.close();

        return exists;
    }

    private void recreateAllTables(SQLiteDatabase db) {
        for (DbDefinition def : tables_) {
            db.execSQL(def.getDropQuery());
        }
        onCreate(db);
    }

    private void createAllTables(SQLiteDatabase db) {
        for (DbDefinition def : tables_) {
            db.execSQL(def.getCreateQuery());
        }
    }

}
