/*
 * Maps beans of one table to and from SQLite rows. Subclasses supply the table name, key columns,
 * key values, and the conversions from rows to beans and from beans to ContentValues; the base
 * class builds key-based where clauses from these. Reads go through retrieve variants that turn a
 * cursor into beans. Writes use insert, update, delete and updateInsert, which first looks a bean
 * up by its key. sync reconciles a remote list against stored rows, and the database handle opened
 * in the constructor is shared by every call until close.
 */
package com.zendatra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractDbHelper<Bean> {

    public final static String LIMIT = "LIMIT";
    public final static String OFFSET = "OFFSET";
    public final static String DESC = "DESC";

    protected SQLiteDatabase db_;

    public AbstractDbHelper(SQLiteOpenHelper dbHelper) {
        // Defaults to read-only mode, which uses the database returned by getReadableDatabase.
        this(dbHelper, true);
    }

    public AbstractDbHelper(SQLiteOpenHelper dbHelper, boolean readOnly) {
        // The database is fetched once here, and every later call reuses db_.
        db_ = readOnly ? dbHelper.getReadableDatabase() : dbHelper
                .getWritableDatabase();
    }

    public List<Bean> retrieve() {
        return retrieve(null, null);
    }

    public List<Bean> retrieve(String where) {
        return retrieve(where, null);
    }

    public List<Bean> retrieve(String where, String orderBy, String... args) {
        // A null where or orderBy means no filter or the default order, and the query has no
        // limit.
        return retrieve(new DBQuery().where(where).args(args).orderBy(orderBy));
    }

    public List<Bean> retrieve(DBQuery dbQuery) {
        // A null column list returns every column, so createBean sees full rows.
        Cursor cursor = db_.query(getTableName(), null, dbQuery.where,
                dbQuery.args, null, null, dbQuery.orderBy, dbQuery.limit);

        return createBeanList(cursor);
    }

    protected List<Bean> createBeanList(Cursor cursor) {
        List<Bean> beans = new ArrayList<Bean>();

        Bean bean;
        // Builds one bean per row in cursor order, then closes the cursor, so callers must not
        // reuse it.
        while (cursor.moveToNext()) {
            bean = createBean(cursor);
            beans.add(bean);
        }
        cursor.close();

        return beans;
    }

    public Bean retrieveSingle(String where, String orderBy, String... args) {
        Cursor cursor = db_.query(getTableName(), null, where, args, null,
                null, orderBy);
        // Only the first matching row is converted; the result is null when nothing matches.
        Bean bean = cursor.moveToNext() ? createBean(cursor) : null;
        cursor.close();
        return bean;
    }

    public Bean retrieve(Bean bean) {
        // Finds the stored row whose key equals the bean's key. For example, key columns {a, b}
        // give 'a=? AND b=?', with the bean's two id values as arguments.
        String whereQuery = getBeanWhere();
        String[] whereArgs = getIdValues(bean);
        Cursor cursor = db_.query(getTableName(), null, whereQuery, whereArgs,
                null, null, null);
        Bean found = cursor.moveToNext() ? createBean(cursor) : null;
        cursor.close();
        return found;
    }

    // _____________________ Generic Methods
    // ____________________________________

    public void update(Bean bean) {
        String query = getBeanWhere();
        // Every row matching the bean's key gets all of the bean's content values; if no row
        // matches, nothing changes.
        ContentValues contentValues = getContentValues(bean);
        String[] whereValue = getIdValues(bean);
        db_.update(getTableName(), contentValues, query, whereValue);
    }

    public void insert(Bean bean) {
        ContentValues contentValues = getContentValues(bean);
        // With a null nullColumnHack, the bean's content values must hold at least one column.
        db_.insert(getTableName(), null, contentValues);
    }

    public void updateInsert(List<Bean> beans) {
        for (Bean bean : beans) {
            updateInsert(bean);
        }
    }

    public void sync(List<Bean> beans) {
        // retrieve() applies no filter, so the comparison covers every stored row.
        List<Bean> oldBeans = retrieve();
        sync(beans, oldBeans);
    }

    public void sync(List<Bean> remoteBeans, List<Bean> dbBeans) {
        Bean localBean;
        // A stored bean that has a match in the remote list is handed, with that match, to the
        // sync hook. After the loop every remote bean is upserted.
        for (Bean b : dbBeans) {
            // isSameBean drives a linear scan, so the pass makes about dbBeans times remoteBeans
            // comparisons.
            localBean = getBeanFromList(remoteBeans, b);
            // if dbBean does not exist remotely delete it
            if (localBean == null)
                delete(b);
            else
                sync(localBean, b);
        }
        updateInsert(remoteBeans);

    }

    /**
     * Hook that receives the remote bean first and the stored bean second, before the upsert; it
     * does nothing by default.
     */
    protected void sync(Bean b, Bean b2) {
    }

    private Bean getBeanFromList(List<Bean> beans, Bean b) {
        for (Bean bb : beans) {
            if (isSameBean(bb, b)) {
                return bb;
            }
        }
        return null;
    }

    public void updateInsert(Bean bean) {
        // Costs one key lookup before the write: a bean whose key has no row is inserted,
        // otherwise its row is updated.
        Bean tempBean = retrieve(bean);
        if (tempBean == null) {
            insert(bean);
        } else {
            update(bean);
        }
    }

    public void insert(List<Bean> beans) {
        for (Bean bean : beans) {
            insert(bean);
        }
    }

    protected SQLiteDatabase getDb() {
        return db_;
    }

    // ____________________ PKey / Where ________________________

    protected String getBeanWhere() {
        // Joins one 'col=?' term per key column with AND, in the order that getIdValues must
        // follow. For example, {id, lang} gives 'id=? AND lang=?'.
        String[] pKey = getIdColumns();

        List<String> terms = new ArrayList<String>();
        for (String pKeyC : pKey) {
            terms.add(pKeyC + "=?");
        }
        String finalQuery = StringUtils.join(terms, " AND ");

        return finalQuery;
    }

    protected String getIdColumnsInParenthesis() {
        String[] idColumns = getIdColumns();
        List<String> idColumnsList = new ArrayList<String>();
        for (String idColumn : idColumns) {
            idColumnsList.add(idColumn);
        }
        // Gives the key as a tuple, for example '(id, lang)', which delete(List) uses on the left
        // of its IN clause.
        String idColumnsString = "(" + StringUtils.join(idColumnsList, ", ")
                + ")";

        return idColumnsString;
    }

    protected String whereAll(String... columns) {
        return where("AND", columns);
    }

    protected String whereAny(String... columns) {
        return where("OR", columns);
    }

    /**
     * Joins equality terms with the linker. For example, columns a and b with OR give 'a=? OR
     * b=?', and callers pass the matching args in the same order.
     */
    private String where(String linker, String... columns) {
        List<String> terms = new ArrayList<String>();
        for (String columnC : columns) {
            terms.add(eq(columnC));
        }

        String finalQuery = StringUtils.join(terms, " " + linker + " ");
        return finalQuery;
    }

    /**
     * Only the size of the list is used: each element yields one placeholder, so three values give
     * 'col IN (?,?,?)'. The values themselves must be passed separately as args.
     */
    protected String whereIn(String columnName, List<String> columns) {
        List<String> list = new ArrayList<String>();
        for (String column : columns) {
            list.add("?");
        }
        String inList = StringUtils.join(list, ",");
        String condition = columnName + " IN (" + inList + ")";
        return condition;
    }

    private String eq(String columnName) {
        return columnName + "=?";
    }

    public void deleteAll() {
        // A null where clause removes every row of the table.
        db_.delete(getTableName(), null, null);
    }

    public void delete(Bean bean) {
        String where = getBeanWhere();
        String[] idValues = getIdValues(bean);
        db_.delete(getTableName(), where, idValues);
    }

    /**
     * Deletes all listed beans in one statement with a row-value IN. For example, key (id, lang)
     * with two beans gives '(id, lang) IN ((?, ?), (?, ?))' and four args in bean order.
     */
    public void delete(List<Bean> beans) {
        String where = getIdColumnsInParenthesis();
        // Sized as beans times key columns, so getIdValues must return exactly one value per key
        // column.
        String[] args = new String[beans.size() * getIdColumns().length];
        List<String> parenthesisList = new ArrayList<String>();
        List<String> idValueList;
        int valueIterator = 0;
        for (Bean bean : beans) {
            String[] idValues = getIdValues(bean);
            idValueList = new ArrayList<String>();
            for (String idValue : idValues) {
                idValueList.add("?");
                args[valueIterator++] = idValue;
            }
            parenthesisList
                    .add("(" + StringUtils.join(idValueList, ", ") + ")");
        }
        where += " IN (" + StringUtils.join(parenthesisList, ", ") + ")";
        db_.delete(getTableName(), where, args);
    }

    /**
     * Returns the selection arguments
     */
    protected String[] args(Object... objects) {
        // Null stays null and other objects use toString; for example, 5 and true become '5' and
        // 'true'.
        String[] args = new String[objects.length];

        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            args[i] = object == null ? null : object.toString();
        }
        return args;
    }

    /**
     * Decides if two bean objects will be considered the same when calling
     * update methods. Uses standard Object.equals by default, can be
     * overridden by subclasses
     */
    protected boolean isSameBean(Bean b1, Bean b2) {
        // Called with the remote bean as b1 during sync, so b1 must not be null.
        return b1.equals(b2);

    }

    public void close() {
        // Closes the shared handle, and no query method works on this helper afterwards.
        db_.close();
    }

    // ___ Abstract Methods _______

    protected abstract Bean createBean(Cursor cursor);

    protected abstract ContentValues getContentValues(Bean bean);

    protected abstract String getTableName();

    protected abstract String[] getIdColumns();

    /**
     * Must return values in the same count and order as getIdColumns, because they fill the
     * placeholders of getBeanWhere.
     */
    protected abstract String[] getIdValues(Bean bean);

    /**
     * Fluent holder of query parts; each setter returns this, so calls can be chained.
     */
    public static class DBQuery {

        public String columns = null;
        public String where = null;
        private String[] args = null;
        public String groupBy;
        public String having;
        public String orderBy = null;
        public String limit = null;

        public DBQuery columns(String cols) {
            columns = cols;
            return this;
        }

        public DBQuery where(String whereValue) {
            where = whereValue;
            return this;
        }

        public DBQuery args(String[] argsV) {
            args = argsV;
            return this;
        }

        /**
         * Converts elements as the outer args method does, and also accepts a null array, which
         * clears the arguments.
         */
        public DBQuery args(Object[] objects) {
            if (objects == null) {
                args = null;
            } else {
                args = new String[objects.length];

                for (int i = 0; i < objects.length; i++) {
                    Object object = objects[i];
                    args[i] = object == null ? null : object.toString();
                }

            }
            return this;
        }

        public DBQuery groupBy(String value) {
            groupBy = value;
            return this;

        }

        public DBQuery having(String value) {
            having = value;
            return this;
        }

        public DBQuery orderBy(String value) {
            orderBy = value;
            return this;
        }

        public DBQuery limit(String value) {
            limit = value;
            return this;
        }

        /**
         * Stored as text because SQLiteDatabase.query takes the limit as a string; for example, 10
         * becomes '10'.
         */
        public DBQuery limit(int i) {
            limit = i + "";
            return this;
        }
    }

    /**
     * Converts a field into a column value through TimeUtils.getTime.
     */
    protected String val(Date date) {
        return TimeUtils.getTime(date);
    }

    protected String day(Date date) {
        return TimeUtils.getDate(date);
    }

    /**
     * Booleans are stored as 1 or 0, matching the INTEGER column used for TYPE_BOOLEAN.
     */
    protected int val(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * A null JSON value stays null, so the column receives SQL NULL.
     */
    protected String val(JSONObject json) {
        return json == null ? null : json.toCompactString();
    }

    protected String val(JSONArray json) {
        return json == null ? null : json.toCompactString();
    }

}
