/*
 * Describes one table through parallel arrays of column names and type codes, and turns them into
 * SQL. getCreateQuery puts an _id INTEGER PRIMARY KEY column ahead of the declared columns.
 * getType maps each type code to a SQLite storage type.
 */
package com.zendatra.db;

import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * NOTE: Column "_id" is the primary key by default; to change the PK,
 * override the "getPKey" method
 * 
 */
public abstract class DbDefinition {
    /**
     * Codes for getColumnTypes, whose entries must line up by index with getColumns.
     */
    public final static int TYPE_INT = 0;
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_TIME = 2;
    public final static int TYPE_BOOLEAN = 3;
    public final static int TYPE_JSON_OBJECT = 4;
    public final static int TYPE_JSON_ARRAY = 5;
    public final static int TYPE_DAY = 6;
    public final static int TYPE_DOUBLE = 7;

    public abstract String[] getColumns();

    public List<String> getColumnsList() {
        List<String> list = new ArrayList<String>();
        for (String column : getColumns()) {
            list.add(column);
        }
        return list;
    }

    public abstract int[] getColumnTypes();

    public abstract String getTableName();

    public String getDropQuery() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public String getCreateQuery() {
        // _id is added here even when getPKey is overridden.
        String query = "CREATE TABLE " + getTableName() + "(_id INTEGER PRIMARY KEY, ";
        List<String> createList = new ArrayList<String>();
        // For example, columns {name, born} with types {TYPE_TEXT, TYPE_TIME} yield 'CREATE TABLE
        // t(_id INTEGER PRIMARY KEY, name TEXT, born TEXT )'.
        for (int i = 0; i < getColumns().length; i++) {
            String column = getColumns()[i];
            String type = getType(i);
            createList.add(column + " " + type);
        }
        query += StringUtils.join(createList, ", ");
        query += " )";
        return query;
    }

    private String getType(int columnIndex) {
        // A types array shorter than the columns array throws ArrayIndexOutOfBoundsException here.
        switch (getColumnTypes()[columnIndex]) {
        case DbDefinition.TYPE_DAY:
        case DbDefinition.TYPE_JSON_ARRAY:
        case DbDefinition.TYPE_JSON_OBJECT:
        case DbDefinition.TYPE_TIME:
        case DbDefinition.TYPE_TEXT:
            return "TEXT";
        case DbDefinition.TYPE_INT:
        case DbDefinition.TYPE_BOOLEAN:
            return "INTEGER";
        case DbDefinition.TYPE_DOUBLE:
            return "REAL";
            
        }

        // A code matched by no case falls through to 'VOID'.
        return "VOID";
    }

    @Override
    public String toString() {
        return getTableName() + " Definition";
    }

    public String[] getPKey() {
        // A new array is built on each call, so callers may change it.
        return new String[] { "_id" };
    }
}
