/*
 * Describes the kodi_server table for the shared DbDefinition base: its name, seven data columns,
 * a type for each column and title as the primary key. The _id column that KodiServerDbHelper
 * sorts, deletes and updates by does not appear in the column list.
 */
package com.zendatra.kodi.db;

import com.zendatra.db.DbDefinition;

public final class KodiServerDefinition extends DbDefinition {

	public static final String TABLE_NAME = "kodi_server";
	public static final String COL_TITLE = "title";
	public static final String COL_IP = "ip";
	public static final String COL_HOST = "host";
	public static final String COL_PORT = "port";
	public static final String COL_USERNAME = "username";
	public static final String COL_PASSWORD = "password";
	public static final String COL_WIFI = "wifi";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getPKey() {
		return new String[] {COL_TITLE};
	}

	@Override
	public String[] getColumns() {
		return new String[] {COL_TITLE, COL_IP, COL_HOST, COL_PORT, COL_USERNAME, COL_PASSWORD, COL_WIFI};
	}

	@Override
	public int[] getColumnTypes() {
		// One entry per column in getColumns, in the same order; only the port column is TYPE_INT.
		return new int[] {TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_INT, TYPE_TEXT, TYPE_TEXT,
				TYPE_TEXT};
	}
}
