/*
 * Binds the generic table helper to a DbDefinition, taking the table name and key columns from it,
 * so subclasses only supply bean mapping and key values.
 */
package com.zendatra.db;

import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDbDefinitionHelper<Bean> extends AbstractDbHelper<Bean> {

    private DbDefinition definition_;

    public AbstractDbDefinitionHelper(SQLiteOpenHelper openHelper,
            DbDefinition definition) {
        super(openHelper);
        definition_ = definition;

    }

    public AbstractDbDefinitionHelper(SQLiteOpenHelper openHelper,
            DbDefinition definition, boolean readOnly) {
        super(openHelper, readOnly);
        definition_ = definition;

    }

    @Override
    protected String getTableName() {
        return definition_.getTableName();
    }

    @Override
    protected String[] getIdColumns() {
        // The key is the single column _id unless the definition overrides getPKey.
        return definition_.getPKey();
    }

    public DbDefinition getDefinition() {
        return definition_;
    }

}
