/*
 * Wraps one SQLite file in the app's database directory that holds a table mapping a text code to
 * a corpus string. Callers call open() first, which reads the file's stored version to choose
 * between a helper that creates the table and a direct read-write open. The insert, delete and
 * query methods then share the db handle, and close() releases it. Most methods act only when
 * given the table name NATURAL_LANGUAGE_KR.
 */
package com.lge.ia.util.archivemanager.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Purpose : to manage a database (SQLite) for a natural language
 */
public class SQLiteAdapter {

    public static enum InformantCorpusCode { AddToPhonebook, RedialRecommender, CalendarSchedule, WakeupAlarm, NoWakeupAlarm, TomorrowWeather, MorningWeatherBriefing, WeatherBriefing_, BatteryLevel }
    
    private static final String TAG = SQLiteAdapter.class.getSimpleName();

    public static final String DATABASE_NAME = "ConciergeScript.db";

    public static final String DATABASE_TABLE_NLG_KR = "NATURAL_LANGUAGE_KR";
    /**
     * Static, so each constructor call overwrites it for all instances; open() passes this full
     * path to the helper and to openDatabase.
     */
    public static String DATABASE_PATH = "";

    public static final String COL_CODE = "code";
    public static final String COL_CORPUS = "corpus";

    private static final String DATABASE_CREATE_NLG = "create table " + DATABASE_TABLE_NLG_KR
            + " (code text primary key," + " corpus text not null);";

    private static final String DATABASE_DROP_NL_KR = "drop table if exists " + DATABASE_TABLE_NLG_KR;

    public final static int INITIAL_DB_VERSION = 1;

    private final Context context;
    private DatabaseHelperNLG dbHelperNLG;

    private SQLiteDatabase db;

    /**
     * open() overwrites this with the version read from the file, so a value passed to the
     * constructor does not steer open().
     */
    public int version = 1;

    public SQLiteAdapter(Context context, int dbVersion) {
        this.context = context;
        version = dbVersion;
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).toString();
    }

    public SQLiteAdapter(Context context) {
        this.context = context;
        version = INITIAL_DB_VERSION;
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).toString();
    }

    private static class DatabaseHelperNLG extends SQLiteOpenHelper {

        DatabaseHelperNLG(Context context, String DBName, int DBVersion) {

            // No cursor factory; opening through this helper compares DBVersion with the file's
            // stored version to decide between onCreate and onUpgrade.
            super(context, DBName, null, DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.d(TAG, "SQLiteOpenHelper.onCreate() - NLG");

            db.execSQL(DATABASE_CREATE_NLG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // An upgrade discards every stored row: the table is dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NLG_KR);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only logs. SQLiteOpenHelper's default onDowngrade throws, so overriding it lets the
            // helper open a file with a higher version and keep its data.
            Log.d(TAG, "Not Upgrading database from version " + oldVersion + " to " + newVersion);
        }
    }

    // open the database
    public SQLiteAdapter open(String dbTableName) throws SQLException {

        Log.d(TAG, "open() : " + dbTableName);
        // getDBVersion returns -1 when the file cannot be opened, and -1 falls into the helper
        // branch below.
        version = getDBVersion(context);

        // Example: a fresh install reads version 0 because openOrCreateDatabase makes an empty
        // file, so the helper runs onCreate and stores version 1. After setDBVersion(2), a later
        // open() skips the helper and opens the file directly.
        if (version > INITIAL_DB_VERSION) {
            db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } else {

            // For any other table name at version 1 or lower, db is left as it was.
            if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {

                Log.d(TAG, "Opening database NLG");
                dbHelperNLG = new DatabaseHelperNLG(context, DATABASE_PATH, 1);
                db = dbHelperNLG.getWritableDatabase();
            }
        }

        return this;
    }

    public void resetDB(String dbTableName) {

        Log.d(TAG, "resetDB() : " + dbTableName);
        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {

            // Requires open() first; dropping and then recreating leaves an empty table with the
            // same schema.
            db.execSQL(DATABASE_DROP_NL_KR);
            db.execSQL(DATABASE_CREATE_NLG);
        }
    }

    // close the database
    public void close(String dbTableName) {

        Log.d(TAG, "close() : " + dbTableName);
        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {
            // After a helper open, both the helper and the handle are closed; after a direct open,
            // only db is closed.
            if (dbHelperNLG != null) {
                dbHelperNLG.close();
                db.close();
            } else if (db != null) {
                db.close();
            }
        }
    }

    // insert a data into the database
    public long insertRow(String code, String corpus, int lang) {

        Log.d(TAG, "insertRow : " + code + " " + corpus + " " + lang);
        // lang goes only into the log; the stored row is the same as with insertRow(code, corpus).
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_CODE, code);
        initialValues.put(COL_CORPUS, corpus);
        // Returns the new row id, or -1 when the insert fails, for example when code already
        // exists as the primary key.
        return db.insert(DATABASE_TABLE_NLG_KR, null, initialValues);
    }

    // insert a data into the database
    public long insertRow(String code, String corpus) {

        Log.d(TAG, "insertRow : " + code + " " + corpus);
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_CODE, code);
        initialValues.put(COL_CORPUS, corpus);
        
        return db.insert(DATABASE_TABLE_NLG_KR, null, initialValues);
    }

    // deletes a row with given code from the database
    public boolean deleteRow(String dbTableName, String code) {

        Log.d(TAG, "deleteRow() : " + code);
        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {
            // True only when a row matched; because code is the primary key, at most one row is
            // removed.
            if (db.delete(DATABASE_TABLE_NLG_KR, COL_CODE + "=?", new String[] { code }) > 0) {
                return true;
            }
        } else {
            Log.i(TAG, "deleteRow() : delete db failed");
        }
        return false;
    }

    // deletes all rows from the database
    public boolean deleteAll(String dbTableName) {

        Log.d(TAG, "deleteAll() : " + dbTableName);
        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {
            // Returns false for an already empty table as well as for an unknown table name.
            if (db.delete(DATABASE_TABLE_NLG_KR, null, null) > 0) {
                return true;
            }
        } else {
            Log.i(TAG, "deleteAll() : delete db failed");
        }
        return false;
    }

    // retrieves all given code rows
    public Cursor searchRow(String dbTableName, String code) throws SQLException {

        Log.d(TAG, "searchRow : " + dbTableName + " " + code);
        Cursor mCursor = null;
        // Returns null for any other table name; the caller owns a returned cursor and must close
        // it.
        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {

            String SQL_QUERY = "select * from " + DATABASE_TABLE_NLG_KR + " where code = ?";

            mCursor = db.rawQuery(SQL_QUERY, new String[] { String.valueOf(code) });
        }
        return mCursor;
    }

    public ArrayList<String> getCorpus(String dbTableName, String code) throws SQLException {

        Log.d(TAG, "getCorpus : " + dbTableName + " " + code);
        Cursor mCursor = null;
        ArrayList<String> answer = new ArrayList<String> ();

        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {

            String SQL_QUERY = "select * from " + DATABASE_TABLE_NLG_KR + " where code = ?";
            Log.d(TAG, "query " + SQL_QUERY);
            // String.valueOf turns a null code into the text "null", which is then matched
            // literally.
            mCursor = db.rawQuery(SQL_QUERY, new String[] { String.valueOf(code) });
        }

        if ( mCursor == null ) {
            Log.e(TAG, "cursor is null");
            return answer;
        }
        
        // Collects the corpus column of each matching row; with code as the primary key, the list
        // holds zero or one entry.
        while(mCursor.moveToNext())
            answer.add(mCursor.getString(mCursor.getColumnIndex(COL_CORPUS)));

        mCursor.close();
        return answer;
    }

    // retrieves all rows
    public Cursor searchAll(String dbTableName) throws SQLException {

        Log.d(TAG, "searchAll() " + dbTableName);

        Cursor mCursor = null;

        if (dbTableName.equals(DATABASE_TABLE_NLG_KR)) {

            String SQL_QUERY = "select * from " + dbTableName;

            if(db == null)
                Log.e(TAG, "db is null");
            
            mCursor = db.rawQuery(SQL_QUERY, null);

        }

        return mCursor;
    }

    public static int getDBVersion(Context ctx) {
        Log.d(TAG, "getDBVersion() start");

        SQLiteDatabase dbFile;
        try {

            // Opens by name through the Context, which resolves to the same file as DATABASE_PATH
            // and creates it if it is absent.
            dbFile = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.w(TAG, e.getMessage());
            // -1 marks a file that could not be opened.
            return -1;
        }

        // Reads the stored user version without a helper, so no onCreate or onUpgrade runs here.
        int currentVersion = dbFile.getVersion();
        Log.d(TAG, "DB path: " + dbFile.getPath() + "DBVersion : " + currentVersion);
        dbFile.close();
        return currentVersion;
    }

    public void setDBVersion(int version) {
        
        Log.d(TAG, "setDBVersion()" + version);
        // Does nothing before open(); a value above 1 makes later open() calls skip the helper.
        if (db != null)
            db.setVersion(version);
    }
}
