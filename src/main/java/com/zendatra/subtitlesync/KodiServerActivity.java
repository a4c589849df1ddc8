/*
 * Specializes the shared Kodi server screen for this app, reporting MainActivity as its origin
 * class and supplying a new KodiDbHelper as its database helper.
 */
package com.zendatra.subtitlesync;

import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.kodi.layout.KodiServerActivityBase;
import com.zendatra.subtitlesync.db.KodiDbHelper;

public class KodiServerActivity extends KodiServerActivityBase {

    @Override protected Class<?> getOriginClass() {
        return MainActivity.class;
    }

    @Override protected SQLiteOpenHelper getDbHelper() {
        return new KodiDbHelper(this);
    }
}
