/*
 * Creates the app's database through the shared helper base, taking its name and version from app
 * constants and registering the Kodi server table definition in the list the base class collects.
 */
package com.zendatra.subtitlesync.db;

import android.content.Context;

import com.zendatra.db.DbDefinition;
import com.zendatra.db.DbHelperBase;
import com.zendatra.kodi.db.KodiServerDefinition;
import com.zendatra.subtitlesync.AppConstants;

import java.util.List;

public class KodiDbHelper extends DbHelperBase {

    public KodiDbHelper(Context context) {
        super(context, AppConstants.DATABASE_NAME, AppConstants.DATABASE_VERSION);
    }

    @Override
    protected void populateTables(List<DbDefinition> dbDefinitions) {
        dbDefinitions.add(new KodiServerDefinition());
    }
}
