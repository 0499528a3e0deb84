package com.elrilor.android.sdk.debug;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Debug store of the readings that the movement watcher, its location and vibration handlers and
 * the observation store note down: where each came from, its text, the time, the lot (the start
 * time of the watcher that took it) and, for a location fix, its coordinates and accuracy.
 */
public class ReadingsDB extends SQLiteOpenHelper {

    private static final String DB_FILE = "readings.db";
    private static final int DB_VERSION = 1;

    private static final String READINGS_TABLE = "readings";
    private static final String SOURCE = "source";
    private static final String MESSAGE = "message";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String ACCURACY = "accuracy";
    private static final String TIME = "time";
    private static final String LOT = "lot";

    private static final String READINGS_TABLE_CREATE = "create table " + READINGS_TABLE + " ( "
            + "_id integer primary key autoincrement, " + SOURCE + " text, " + MESSAGE + " text, "
            + LAT + " real, " + LON + " real, " + ACCURACY + " real, " + TIME + " integer, " + LOT + " integer);";

    private ReadingsDB(Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(READINGS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void addReading(Context context, String source, String message, long time, long lot) {
        insert(context, values(source, message, time, lot));
    }

    public static void addReading(Context context, String source, String message, double lat, double lon,
                                  float accuracy, long time, long lot) {
        ContentValues values = values(source, message, time, lot);
        values.put(LAT, lat);
        values.put(LON, lon);
        values.put(ACCURACY, accuracy);
        insert(context, values);
    }

    private static ContentValues values(String source, String message, long time, long lot) {
        ContentValues values = new ContentValues();
        values.put(SOURCE, source);
        values.put(MESSAGE, message);
        values.put(TIME, time);
        values.put(LOT, lot);
        return values;
    }

    /**
     * Readings come from several threads; they are written one at a time.
     */
    private static synchronized void insert(Context context, ContentValues values) {
        ReadingsDB readingsDb = new ReadingsDB(context);
        SQLiteDatabase db = readingsDb.getWritableDatabase();
        db.insert(READINGS_TABLE, null, values);
        db.close();
    }
}
