/*
 * Persists place events for commute analysis in one SQLite table and reads them back. Each
 * saveData call appends one row holding the current wall-clock time, the place's unique id, the
 * place serialized with toJSON and a caller-given event type. requestAllData rebuilds every row
 * into a CommuteInfo, turning the stored JSON back into a Place with fromJSON. Rows can be deleted
 * per place id or all at once. The single writable handle is opened in the constructor and used by
 * every method.
 */
package com.lge.ia.place.commute;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.ia.place.type.Place;
import com.lge.ia.util.Log;

import java.util.ArrayList;

/**
 * The Class CommuteSQLiteDatabase.
 */
public class CommuteSQLiteDatabase extends SQLiteOpenHelper implements CommuteDatabase {
	
	/** The Constant TAG. */
	private static final String TAG = CommuteSQLiteDatabase.class.getSimpleName();
	private static final String DATABASE = "commute.db";
	private static final String TABLENAME = "commute_table";
	
	/** The db. */
	private SQLiteDatabase db;
	
	/**
	 * Instantiates a new commute sqlite database.
	 *
	 * @param ctx the ctx
	 */
	public CommuteSQLiteDatabase(Context ctx) { 
        // Schema version 2 is handed to SQLiteOpenHelper: a missing database goes through onCreate
        // and one stored with a lower version through onUpgrade, both triggered by the
        // getWritableDatabase call below.
        super(ctx, DATABASE, null, 2);
        db = this.getWritableDatabase();
    }

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	public void onCreate(SQLiteDatabase db) {
        // The table and all its columns are created inside one transaction, which is marked
        // successful before it ends so the CREATE is committed.
        Log.i(TAG, "Create DB : " + db.getPath());
        db.beginTransaction();
        db.execSQL("CREATE TABLE " + TABLENAME + "("
        		+ "TIMESTAMP LONG, "
        		+ "PLACE_ID TEXT, "
        		+ "PLACE STRING, "
        		+ "EVENT_TYPE STRING"
        		+ ");");
        db.setTransactionSuccessful();
        db.endTransaction();
        Log.i(TAG, "Create DB done");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any version increase drops the table and rebuilds it through onCreate, so every stored
		 // row is discarded; equal or lower versions change nothing.
		 if (oldVersion < newVersion) {
			 db.beginTransaction();
			 db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);     
			 db.setTransactionSuccessful();
			 db.endTransaction();
			 onCreate(db);
		 }
    }

	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.CommuteDatabase#saveData(com.lge.ia.place.type.Place, java.lang.String)
	 */
	public boolean saveData(Place place, String eventType) {
		Log.d(TAG, "saveData()");
 		// A null place or event type returns false before any row is built, since both fill
 		// columns of the new row.
 		if (place == null ) {
 			return false;
 		}
 		if (eventType == null) {
 			return false;
 		}
        ContentValues contextValues = new ContentValues();
		// The timestamp is taken here at save time in milliseconds, not from the place, so rows
		// are stamped in the order they are saved.
		contextValues.put("TIMESTAMP", System.currentTimeMillis());
		contextValues.put("PLACE_ID", place.getUniqueId());
		contextValues.put("PLACE", place.toJSON());
		contextValues.put("EVENT_TYPE", eventType);
		// insert gives the new row id, or -1 when the row could not be written; only -1 is turned
		// into false.
		long returnValue = db.insert(TABLENAME, null, contextValues);
		contextValues.clear();
		contextValues = null;
 		if (returnValue != -1L) {
 			Log.d(TAG, "INSERT SUCCESS ");
 			return true;
 		}
 		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.CommuteDatabase#removeAllData()
	 */
	public boolean removeAllData() {
		Log.d(TAG, "removeAllData()");
		// delete with no where clause removes every row and returns how many went, so an already
		// empty table yields false even though nothing failed.
		int returnValue = db.delete(TABLENAME, null, null);
		if (returnValue != 0) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.CommuteDatabase#removeData(java.lang.String)
	 */
	public boolean removeData(String uniqueId) {
		Log.d(TAG, "removeAllData()");
		// Every row with this place id is deleted, whatever its event type; false means no row
		// matched.
		int returnValue = db.delete(TABLENAME, "PLACE_ID = ?", new String[]{uniqueId});
		if (returnValue != 0) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.CommuteDatabase#requestAllData()
	 */
	public ArrayList<CommuteSQLiteDatabase.CommuteInfo> requestAllData() {
		Log.d(TAG, "requestData()");
		ArrayList<CommuteSQLiteDatabase.CommuteInfo> commuteInfoList =
				new ArrayList<CommuteSQLiteDatabase.CommuteInfo>();
		// Rows come back in table order with no sorting; an empty table gives an empty list, not
		// null.
		Cursor cursor = db.rawQuery("select * from " + TABLENAME, null);
		while (cursor.moveToNext()) {
			CommuteInfo commuteInfo = new CommuteInfo();
			commuteInfo.timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
			commuteInfo.placeID = cursor.getString(cursor.getColumnIndex("PLACE_ID"));
			// The place is rebuilt from the JSON text that saveData stored through toJSON.
			commuteInfo.place = Place.fromJSON((cursor.getString(cursor.getColumnIndex("PLACE"))));
			commuteInfo.eventType = cursor.getString(cursor.getColumnIndex("EVENT_TYPE"));
			Log.d(TAG, commuteInfo.toString());
			commuteInfoList.add(commuteInfo);
		}
		// close cursor
		cursor.close();
		return commuteInfoList;
	}
	
	/**
	 * The Class CommuteInfo.
	 */
	public static class CommuteInfo {
		
		/** The event type. */
		public String eventType;
		
		/** The place id. */
		public String placeID;
		
		/** The place. */
		public Place place;
		
		/** The timestamp. */
		public long timestamp;
		
		/**
		 * Instantiates a new commute info.
		 *
		 * @param timestamp the timestamp
		 * @param placeID the place id
		 * @param place the place
		 * @param eventType the event type
		 */
		public CommuteInfo(long timestamp, String placeID, Place place, String eventType) {
			this.timestamp = timestamp;
			this.placeID = placeID;
			this.place = place;
			this.eventType = eventType;
		}
		
		/**
		 * Instantiates a new commute info.
		 */
		public CommuteInfo() {}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// placeID is left out of this text; the place is printed through its own toString.
			return "CommuteInfo - time : " + timestamp + ", place : " + place + ", eventType : " + eventType;
		}
	}
}
