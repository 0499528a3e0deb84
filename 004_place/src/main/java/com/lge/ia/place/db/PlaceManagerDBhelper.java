/*
 * SQLiteOpenHelper for a one-table database whose LOCATIONLOG_TABLE columns come from the caller.
 * Creation builds that table, and any version change drops and rebuilds it.
 */
package com.lge.ia.place.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.ia.util.Log;

/**
 * Opens a database whose LOCATIONLOG_TABLE has an _id key and the given columns.
 */
public class PlaceManagerDBhelper extends SQLiteOpenHelper {
	private static final String TAG = PlaceManagerDBhelper.class.getSimpleName();
	private static final String LOCATIONLOG_TABLE = "LOCATIONLOG_TABLE";

	private final String columnFragment;

	/**
	 * @param columnFragment column definitions, each starting with ", "
	 */
	public PlaceManagerDBhelper(Context context, String dbName, String columnFragment) {
		// Version 1 with the default cursor factory; onUpgrade runs only when a stored database
		// has a different version.
		super(context, dbName, null, 1);
		this.columnFragment = columnFragment;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Create DB : " + db.getPath());
		// The fragment is appended as is after the key, so ", lat REAL" gives "(_id INTEGER
		// PRIMARY KEY AUTOINCREMENT, lat REAL);".
		db.execSQL("CREATE TABLE " + LOCATIONLOG_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ columnFragment + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table loses every logged row before it is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + LOCATIONLOG_TABLE);
		onCreate(db);
	}
}
