/*
 * Keeps place reminders in one SQLite table, one row per reminder, keyed by the place's unique id
 * and holding the place itself as JSON text. The constructor opens a writable database, which runs
 * onCreate on first use, and every query and change goes through that handle. The read methods
 * rebuild ReminderInfo objects from rows by column name, and insert fills the same columns and
 * stamps the creation time itself. The table has no key or unique constraint, so several reminders
 * can share one id; getReminder returns all of them and remove deletes all of them.
 */
package com.lge.ia.place.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.ia.place.type.Place;
import com.lge.ia.util.Log;

import java.util.ArrayList;

public class ReminderDatabase extends SQLiteOpenHelper {
	private static final String TAG = ReminderDatabase.class.getSimpleName();
	private static final String DATABASE = "reminder_database.db";
	private static final String TABLENAME = "reminder_table";
	private SQLiteDatabase db;

	/**
	 * writeToParcel and CREATOR handle the fields in the same order (place, userData, action,
	 * createdDate); changing one without the other puts the read values into the wrong fields.
	 */
	public static class ReminderInfo implements Parcelable {
		public Place place;
		public String userData;
		public String action;
		/**
		 * Milliseconds since the epoch. insert stores the clock time and ignores this field, so it
		 * only holds a real value on objects read back from the table or a parcel.
		 */
		public long createdDate;

		/**
		 * Used by CREATOR and by the row readers, which set the fields afterwards.
		 */
		public ReminderInfo() {

		}
		public ReminderInfo(Place place, String action, String userData) {
			this.place = place;
			this.action = action;
			this.userData = userData;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(this.place, flags);
			dest.writeString(this.userData);
			dest.writeString(this.action);
			dest.writeLong(this.createdDate);
		}

		public static final Parcelable.Creator<ReminderInfo> CREATOR = new Parcelable.Creator<ReminderInfo>() {

			@Override
			public ReminderInfo createFromParcel(Parcel source) {
				ReminderInfo r = new ReminderInfo();
				// Passes Place's class loader so that the parcel can find the Place class when it
				// recreates the object.
				r.place = source.readParcelable(Place.class.getClassLoader());
				r.userData = source.readString();
				r.action = source.readString();
				r.createdDate = source.readLong();
				return r;
			}
			@Override
			public ReminderInfo[] newArray(int size) {
				return new ReminderInfo[size];
			}
		};

		@Override
		public String toString() {
			return "Reminder - " + this.place.toString() +
					", UserData : " + this.userData +
					", Action : " + this.action +
					", CreatedDate : " + this.createdDate;
		}
	}

	public ReminderDatabase(Context context) {
		// Schema version 1; onUpgrade runs only when this number is raised.
		super(context, DATABASE, null, 1);
		// The first call creates the file and runs onCreate, so the table exists before any method
		// below uses db.
		this.db = this.getWritableDatabase();
	}

	public ArrayList<Place> getAllPlace() {
		ArrayList<Place> returnValues = new ArrayList<Place>();

		// Returns one Place for each reminder row, so a place with two reminders appears twice.
		String sql = "select PLACE from " + TABLENAME;
		Cursor cursor = this.db.rawQuery(sql, null);
		while ((cursor.moveToNext())) {
			String jsonPlace = cursor.getString(cursor.getColumnIndex("PLACE"));
			Place p = Place.fromJSON(jsonPlace);
			Log.d(TAG, "getPlace - " + p.toString());
			returnValues.add(p);
		}

		cursor.close();
		return returnValues;
	}

	public ArrayList<ReminderInfo> getAddedReminders() {
		ArrayList<ReminderInfo> returnValues = new ArrayList<ReminderInfo>();

		String sql = "select * from " + TABLENAME;
		Cursor cursor = this.db.rawQuery(sql, null);
		while ((cursor.moveToNext())) {
			ReminderInfo reminder = new ReminderInfo();
			reminder.place = Place.fromJSON(cursor.getString(cursor.getColumnIndex("PLACE")));
			reminder.userData = cursor.getString(cursor.getColumnIndex("USER_DATA"));
			reminder.action = cursor.getString(cursor.getColumnIndex("INTENT_ACTION"));
			reminder.createdDate = cursor.getLong(cursor.getColumnIndex("CREATED_DATE"));
			returnValues.add(reminder);
		}

		cursor.close();
		return returnValues;
	}

	public ArrayList<ReminderInfo> getReminder(String id) {
		ArrayList<ReminderInfo> returnValues = new ArrayList<ReminderInfo>();

		String sql = "select * from " + TABLENAME + " where ID=?";
		// The id is bound as a parameter rather than pasted into the SQL. String.valueOf turns a
		// null id into the text "null", which matches no stored id unless that text was stored.
		Cursor cursor = this.db.rawQuery(sql, new String[] {String.valueOf(id)});
		while ((cursor.moveToNext())) {
			ReminderInfo reminder = new ReminderInfo();
			reminder.place = Place.fromJSON(cursor.getString(cursor.getColumnIndex("PLACE")));
			reminder.userData = cursor.getString(cursor.getColumnIndex("USER_DATA"));
			reminder.action = cursor.getString(cursor.getColumnIndex("INTENT_ACTION"));
			reminder.createdDate = cursor.getLong(cursor.getColumnIndex("CREATED_DATE"));
			returnValues.add(reminder);
		}

		cursor.close();
		return returnValues;
	}

	public boolean insert(ReminderInfo reminderInfo) {
		ContentValues contentValues = new ContentValues();
		// The place's unique id is stored in its own column so that getReminder and remove can
		// match rows without parsing the JSON.
		contentValues.put("ID", reminderInfo.place.getUniqueId());
		contentValues.put("PLACE", reminderInfo.place.toJSON());
		contentValues.put("USER_DATA", reminderInfo.userData);
		contentValues.put("INTENT_ACTION", reminderInfo.action);
		// The stored creation time comes from the clock at insert time, not from
		// reminderInfo.createdDate.
		contentValues.put("CREATED_DATE", System.currentTimeMillis());

		long returnValue = this.db.insert(TABLENAME, null, contentValues);

		contentValues.clear();
		contentValues = null;
		// SQLiteDatabase.insert returns -1 when the row could not be written, and that becomes
		// false here.
		return (returnValue != -1) ? true : false;
	}

	public boolean remove(String id) {
		// Deletes every reminder with this id in one call and returns true if at least one row was
		// removed.
		int returnValue = this.db.delete(TABLENAME,
				"ID = ?",
				new String[] {id});
		return (returnValue != 0) ? true : false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Create DB : " + db.getPath());

		db.beginTransaction();
		// LONG is not an SQLite type name, so it gets NUMERIC affinity; the TEXT columns keep text
		// that looks like a number, such as "007", as it was written.
		db.execSQL("CREATE TABLE " + TABLENAME + "(" +
				"ID TEXT, " +
				"PLACE TEXT, " +
				"USER_DATA TEXT, " +
				"INTENT_ACTION TEXT, " +
				"CREATED_DATE LONG, " +
				"IS_REGISTERED_IN_GEOFENCE INT" +
				");");
		db.setTransactionSuccessful();
		db.endTransaction();

		Log.i(TAG, "Create DB done");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table, losing all stored reminders, and then recreates it
		// empty.
		if (oldVersion < newVersion) {
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
			db.setTransactionSuccessful();
			db.endTransaction();
			onCreate(db);
		}
	}
}
