/*
 * Stores and loads KodiHost entries in the kodi_server SQLite table through a single connection.
 * The constructor opens that connection at once, readable or writable depending on the write flag,
 * and every later call uses it until close is called. Hosts are turned into ContentValues for
 * insert and update, and read back from cursor columns by position. Each row id is kept on its
 * host as the db id, so delete and update can match the row by _id.
 */
package com.zendatra.kodi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.kodi.KodiHost;

import java.util.ArrayList;
import java.util.List;

public class KodiServerDbHelper {

	private SQLiteOpenHelper dbHelper_;
	private SQLiteDatabase db_;
	/**
	 * Fixed at construction; insert and update throw a RuntimeException when it is false.
	 */
	private boolean write_;

	/**
	 * @param context : currently not used
	 */
	public KodiServerDbHelper(Context context, SQLiteOpenHelper dbHelper, boolean write) {
		write_ = write;
		dbHelper_ = dbHelper;
		open();
	}

	public KodiServerDbHelper(Context context, SQLiteOpenHelper dbHelper) {
		this(context, dbHelper, false);
	}

	private void open() {
		if (write_) {
			this.db_ = dbHelper_.getWritableDatabase();
		} else {
			this.db_ = dbHelper_.getReadableDatabase();
		}
	}

	public void close() {
		db_.close();
	}

	public List<KodiHost> getAllHosts() {
		List<KodiHost> ret = new ArrayList<KodiHost>();
		// A null projection returns every column, and ordering by _id returns the hosts in row id
		// order.
		Cursor cursor = db_.query(KodiServerDefinition.TABLE_NAME, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			KodiHost server = readHost(cursor);
			ret.add(server);
		}
		cursor.close();

		return ret;
	}

	public long insert(KodiHost host) {
		if (!write_) {
			throw new RuntimeException("Cannot insert. Read only db connection.");
		}

		ContentValues values = getContentValues(host);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; that value is stored on
		// the host as an int in both cases.
		long id = db_.insert(KodiServerDefinition.TABLE_NAME, null, values);
		host.setDbId((int)id);

		return id;
	}

	public void delete(KodiHost host) {
		String where = "_id = ?";
		// The row is matched by the host's db id, as set by insert or readHost.
		String[] args = {host.getDbId().toString()};
		db_.delete(KodiServerDefinition.TABLE_NAME, where, args);
	}

	public void deleteAll() {
		db_.delete(KodiServerDefinition.TABLE_NAME, null, null);
	}

	public void update(KodiHost host) {
		if (!write_) {
			throw new RuntimeException("Cannot insert. Read only db connection.");
		}
		ContentValues values = getContentValues(host);

		String where = "_id = ?";
		String[] args = {host.getDbId().toString()};
		db_.update(KodiServerDefinition.TABLE_NAME, values, where, args);
	}

	private ContentValues getContentValues(KodiHost host) {
		ContentValues values = new ContentValues();
		values.put(KodiServerDefinition.COL_TITLE, host.getName());
		values.put(KodiServerDefinition.COL_IP, host.getIpAddress());
		values.put(KodiServerDefinition.COL_HOST, host.getHostname());
		values.put(KodiServerDefinition.COL_PORT, host.getPort());
		values.put(KodiServerDefinition.COL_USERNAME, host.getUsername());
		values.put(KodiServerDefinition.COL_PASSWORD, host.getPassword());
		values.put(KodiServerDefinition.COL_WIFI, host.getWifiName());
		return values;
	}

	/**
	 * Columns are read by position: index 0 is the row id, then title, ip, host, port, username,
	 * password and wifi, the same order that getContentValues writes them in.
	 */
	private KodiHost readHost(Cursor cursor) {

		Integer dbId = cursor.getInt(0);

		String title = cursor.getString(1);
		String ip = cursor.getString(2);
		String hostname = cursor.getString(3);
		Integer port = cursor.getInt(4);
		String username = cursor.getString(5);
		String password = cursor.getString(6);
		String wifi = cursor.getString(7);

		KodiHost host = new KodiHost(ip,  hostname, port, title, wifi);
		// Username and password are set separately because the constructor takes neither.
		host.setUsernamePassword(username, password);
		host.setDbId(dbId);
		
		return host;
	}
}
