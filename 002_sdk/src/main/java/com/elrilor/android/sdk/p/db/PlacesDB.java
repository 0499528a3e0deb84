/*
 * Keeps places, Wi-Fi access points and per-place Wi-Fi readings in a local SQLite database of
 * three tables, along with a transitions string and acoustic fingerprint JSON for each place. The
 * static entry points get a process-wide PlacesDBManager, which returns a PlacesSQLDb helper bound
 * to the application context. Each public helper method that opens the database itself is
 * synchronized, and it closes the database in a finally block. Readings are stored per place and
 * scan type, and a new scan replaces the earlier readings for that pair. Lookups prefer CONFIRM
 * data and fall back to ON_NEAR.
 */
package com.elrilor.android.sdk.p.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.lge.ia.place.type.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class PlacesDB {

    private static final String TAG = "PlacesDB";

    private static boolean LOGD = true;
    /**
     * Database file name handed to SQLiteOpenHelper; onCreate builds all tables the first time
     * this file is opened.
     */
    private static final String DB_FILE = "places06.db";
    private static final int DB_VERSION = 1;

    /**
     * Owns the schema and every query; the helper methods that take a SQLiteDatabase leave opening
     * and closing to their synchronized callers.
     */
    static class PlacesSQLDb extends SQLiteOpenHelper {

        static final String PLACES_TABLE = "places";
        /**
         * Text key supplied by the caller; addUpdatePlace looks it up before inserting, so each
         * placeId keeps one row.
         */
        public static final String PLACE_ID = "placeId";
        public static final String PLACE_NAME = "placeName";
        public static final String PLACE_RADIUS = "radius";
        public static final String PLACE_TRANSITIONS = "transitions";
        public static final String PLACE_AUDIO_FINGERPRINT_CONFIRM = "audioConfirm";
        public static final String PLACE_AUDIO_FINGERPRINT_ON_NEAR = "audioOnNear";

        /**
         * Private, so the only instances are the ones PlacesDBManager.getDb creates;
         * SQLiteOpenHelper opens or creates the file lazily on the first getWritableDatabase.
         */
        private PlacesSQLDb(Context context) {
            super(context, DB_FILE, null, DB_VERSION);
        }

        // Places
        // _id, placeId, placeName, radius, transitions, audioConfirm, audioOnNear
        // placeId must be unique
        static final String PLACES_TABLE_CREATE = "create table "
                + PLACES_TABLE + " ( " + ID + " integer primary key autoincrement, "
                + "placeId text not null," + "placeName text not null,"
                + "radius real," + "transitions text," + "audioConfirm text, audioOnNear text);";

        /**
         * One row per BSSID, kept unique by the findWifi lookup in addUpdateWifi before any
         * insert.
         */
        static final String WIFI_TABLE = "wifi";
        public static final String WIFI_BSSID = "BSSID";
        public static final String WIFI_SSID = "SSID";
        public static final String WIFI_FREQUENCY = "frequency";

        // Wifi
        // _id, BSSID, SSID, frequency
        // BSSID must be unique
        static final String WIFI_TABLE_CREATE = "create table "
                + WIFI_TABLE + " ( " + ID + " integer primary key autoincrement, "
                + "BSSID text not null," + "SSID text," + "frequency text);";

        /**
         * One row per reading; it links to places and wifi through the placeId and BSSID text
         * values, not through their _id columns.
         */
        static final String WIFI_PLACES_TABLE = "wifi_places";

        /**
         * Holds ScanType.name(), so rows are matched by the enum constant's name.
         */
        public static final String WIFI_PLACE_SCANTYPE = "scantype";
        public static final String WIFI_PLACE_PLACE_ID = PLACE_ID;
        public static final String WIFI_PLACE_WIFI_BSSID = WIFI_BSSID;
        /**
         * Filled with System.currentTimeMillis() when the reading is inserted.
         */
        public static final String WIFI_PLACE_TIMESTAMP = "timestamp";
        public static final String WIFI_PLACE_LEVEL = "level";
        public static final String WIFI_PLACE_LAT = "lat";
        public static final String WIFI_PLACE_LON = "lon";
        public static final String WIFI_PLACE_DISTANCE = "distance";


        // Wifi_Places
        // _id | scantype enum | placeId | BSSID | timestamp | level | lat | lon | distance
        // scantype (CONFIRM | ON_NEAR)
        static final String WIFI_PLACES_TABLE_CREATE = "create table " + WIFI_PLACES_TABLE + " ( " +
                ID + " integer primary key autoincrement, " +
                WIFI_PLACE_SCANTYPE + " text not null," +
                WIFI_PLACE_PLACE_ID + " text not null," +
                WIFI_PLACE_WIFI_BSSID + " text not null," +
                WIFI_PLACE_TIMESTAMP + " real," +
                WIFI_PLACE_LEVEL + " integer," +
                WIFI_PLACE_LAT + " real," +
                WIFI_PLACE_LON + " real," +
                WIFI_PLACE_DISTANCE + " integer);";


        @Override
        public void onCreate(SQLiteDatabase db) {
            // Places first, then wifi, then wifi_places; no statement depends on another, so the
            // order only mirrors the layout.
            db.execSQL(PLACES_TABLE_CREATE);
            db.execSQL(WIFI_TABLE_CREATE);
            db.execSQL(WIFI_PLACES_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }

        /**
         * Stores only places that report themselves as favorites, in one open and close; a null or
         * empty list never opens the database. A radius below 10 becomes DEFAULT_RADIUS, so 5 is
         * stored as 20 while 10 is kept as 10; NO_RADIUS (-1) is also below 10, so it is stored as
         * 20 here.
         */
        public synchronized void addFavoritePlaces(List<Place> places) {
            if (places != null) {
                if (places.size() > 0) {
                    SQLiteDatabase db = getWritableDatabase();
                    try {

                        double radius;
                        for (Place place : places) {
                            if (place.isFavorite()) {
                                radius = place.getRadiusInMeters();
                                if (radius < 10) {
                                    radius = DEFAULT_RADIUS;
                                }
                                addUpdatePlace(db, place.getId(), place.getName(), radius);
                            }
                        }
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            }
        }

        /**
         * Inserts or updates the place row keyed by placeId, and the caller owns db. When
         * placeRadius equals NO_RADIUS the radius column is left out, so an update keeps the
         * stored radius and an insert leaves it NULL.
         */
        public void addUpdatePlace(SQLiteDatabase db, String placeId, String placeName, double placeRadius) {
            long recId = findPlace(db, placeId);
            ContentValues values = new ContentValues();
            values.put(PLACE_ID, placeId);
            values.put(PLACE_NAME, placeName);
            if (placeRadius != NO_RADIUS) {
                values.put(PLACE_RADIUS, placeRadius);
            }
            insertUpdate(db, PLACES_TABLE, recId, values);
        }

        /**
         * Returns the _id of the first row with this placeId, or NO_REC (-1) when there is none.
         */
        private long findPlace(SQLiteDatabase db, String placeId) {
            Cursor c = null;
            try {
                c = db.query(PLACES_TABLE,
                        ID_ARRAY,
                        PLACE_ID + " = ?",
                        new String[] { placeId }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getLong(0);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return NO_REC;
        }

        public static final String[] PLACE_RADIUS_PROJECTION = new String[] {
                PLACE_RADIUS
        };

        /**
         * Yields the stored radius, or DEFAULT_RADIUS (20) when the place is unknown or its radius
         * is NULL.
         */
        public synchronized double getSizeRadius(String placeId) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                return getSizeRadius(db, placeId);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        private double getSizeRadius(SQLiteDatabase db, String placeId) {
            Cursor c = null;
            try {
                c = db.query(PLACES_TABLE,
                        PLACE_RADIUS_PROJECTION,
                        PLACE_ID + " = ?",
                        new String[] { placeId }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        if (!c.isNull(0)) {
                            return c.getDouble(0);
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return DEFAULT_RADIUS;
        }

        // Transitions
        public static final String[] PLACE_TRANSITIONS_PROJECTION = new String[] {
                PLACE_TRANSITIONS
        };

        /**
         * Changes only a place that already exists; for an unknown placeId nothing is written and
         * no row is created.
         */
        public synchronized void setPlaceTransitions(String placeId, String transitions) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                long recId = findPlace(db, placeId);
                if (recId != NO_REC) {
                    ContentValues values = new ContentValues();
                    values.put(PLACE_TRANSITIONS, transitions);
                    insertUpdate(db, PLACES_TABLE, recId, values);
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        public synchronized String getPlaceTransitions(String placeId) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                return getPlaceTransitions(db, placeId);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * Null both when the place is missing and when its transitions column is NULL, so callers
         * can't tell these cases apart.
         */
        private String getPlaceTransitions(SQLiteDatabase db, String placeId) {
            Cursor c = null;
            try {
                c = db.query(PLACES_TABLE,
                        PLACE_TRANSITIONS_PROJECTION,
                        PLACE_ID + " = ?",
                        new String[] { placeId }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        if (!c.isNull(0)) {
                            return c.getString(0);
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        // Accoustic fingerprint

        public static final String[] PLACE_AUDIO_FINGERPRINT_PROJECTION = new String[] {
                PLACE_AUDIO_FINGERPRINT_CONFIRM,
                PLACE_AUDIO_FINGERPRINT_ON_NEAR
        };

        // WIFI
        // BSSID, level
        public static final String[] WIFI_VALUES_PROJECTION = new String[] {
                WIFI_BSSID,
                WIFI_PLACE_LEVEL
        };

        /**
         * The placeholders are bound in order: first scanType.name(), then placeId.
         */
        public static final String WHERE_SCAN_PLACE_IS = WIFI_PLACE_SCANTYPE + " = ? AND " +
                WIFI_PLACE_PLACE_ID + " = ?";


        public synchronized List<WIFIValue> getWIFIValues(ScanType scanType, String placeId) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                return getWIFIValues(db, scanType, placeId);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * The projection puts audioConfirm first, so the CONFIRM fingerprint wins whenever it is
         * non-empty. If it is null or empty, the ON_NEAR value is returned, and that can itself be
         * null. A missing place row gives null. moveToNext on a fresh cursor moves to the first
         * row.
         */
        public synchronized String getAcousticFingerPrintJsonString(String placeId) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                Cursor c = null;
                try {
                    c = db.query(PLACES_TABLE,
                            PLACE_AUDIO_FINGERPRINT_PROJECTION,
                            PLACE_ID + " = ?",
                            new String[] { placeId }, null, null, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            String fingerPrint = c.getString(0);
                            if (!TextUtils.isEmpty(fingerPrint)) {
                                return fingerPrint;
                            }
                            return c.getString(1);
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return null;
        }

        /**
         * Rows missing either BSSID or level are skipped. The list is created only when a row
         * qualifies, so no matches give null rather than an empty list, and the static
         * getWIFIValues relies on that null to fall back to ON_NEAR.
         */
        private List<WIFIValue> getWIFIValues(SQLiteDatabase db, ScanType scanType, String placeId) {
            List<WIFIValue> result = null;
            Cursor c = null;
            try {
                c = db.query(WIFI_PLACES_TABLE,
                        WIFI_VALUES_PROJECTION,
                        WHERE_SCAN_PLACE_IS,
                        new String[] { scanType.name(), placeId }, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        if (!c.isNull(0) && !c.isNull(1)) {
                            if (result == null) {
                                result = new ArrayList<>();
                            }
                            result.add(new WIFIValue(c.getString(0), c.getInt(1)));
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }

        /*
        For each new wifi entry
        Update Place and its radius

        Remove old wifi_places entries for this place+scantype
        Add new ones

        Add new wifi values
        */
        public synchronized void addWifiScans(ScanType scanType, String placeId, String placeName, double placeRadius,
                                 int distanceToPlace, double latitude, double longitude,
                                 List<ScanResult> scanResults) {
            // Everything happens in one open of the database and without a transaction, so an
            // exception partway through keeps the writes already made. scanResults must be
            // non-null; an empty list still updates the place and clears its old readings of this
            // scan type.
            SQLiteDatabase db = getWritableDatabase();
            try {
                // A placeRadius of NO_RADIUS keeps whatever radius is already stored for the
                // place.
                addUpdatePlace(db, placeId, placeName, placeRadius);

                // The delete comes before the inserts so the new scan replaces earlier readings
                // for this place and scan type; readings of the other scan type stay.
                deleteScansForPlace(db, scanType, placeId);

                for (ScanResult scanResult : scanResults) {
                    // The wifi table is shared by all places and keeps the SSID and frequency from
                    // the most recent scan that saw each BSSID.
                    addUpdateWifi(db, scanResult.BSSID, scanResult.SSID, scanResult.frequency);
                    // Every reading from this call shares the same latitude, longitude and
                    // distance; only BSSID and level differ.
                    addWifiPlaceReading(db, scanType, scanResult.BSSID, placeId,
                            latitude, longitude, scanResult.level, distanceToPlace);
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * Upserts by BSSID: an existing row gets its SSID and frequency overwritten, otherwise a
         * new row is inserted.
         */
        public void addUpdateWifi(SQLiteDatabase db, String wifiBSSID, String wifiSSID, int wifiFrequency) {
            long recId = findWifi(db, wifiBSSID);
            ContentValues values = new ContentValues();
            values.put(WIFI_BSSID, wifiBSSID);
            values.put(WIFI_SSID, wifiSSID);
            values.put(WIFI_FREQUENCY, wifiFrequency);

            insertUpdate(db, WIFI_TABLE, recId, values);
        }

        public synchronized void updateAcousticFingerPrint(ScanType scanType, String placeId, String acousticFingerPrintJson) {
            SQLiteDatabase db = getWritableDatabase();
            try {

            // With no place row, insertUpdate inserts values holding only a fingerprint column;
            // placeId and placeName are declared not null, so SQLiteDatabase.insert stores nothing
            // and returns -1.
            long recId = findByPlaceId(db, placeId);

            ContentValues values = new ContentValues();
            // CONFIRM writes audioConfirm and any other type writes audioOnNear; an update leaves
            // the other column unchanged.
            if (ScanType.CONFIRM == scanType) {
                values.put(PLACE_AUDIO_FINGERPRINT_CONFIRM, acousticFingerPrintJson);
            } else {
                values.put(PLACE_AUDIO_FINGERPRINT_ON_NEAR, acousticFingerPrintJson);
            }
            insertUpdate(db, PLACES_TABLE, recId, values);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * Finds a WIFI entry from the DB
         * @param db
         * @param wifiBSSID
         * @return record if if exists or NO_REC
         */
        private long findWifi(SQLiteDatabase db, String wifiBSSID) {
            Cursor c = null;
            try {
                c = db.query(WIFI_TABLE,
                        ID_ARRAY,
                        WIFI_BSSID + " = ?",
                        new String[] { wifiBSSID }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getLong(0);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return NO_REC;
        }

        /**
         * Finds a place entry from the DB
         * @param db
         * @param placeId
         * @return record if if exists or NO_REC
         */
        private long findByPlaceId(SQLiteDatabase db, String placeId) {
            Cursor c = null;
            try {
                c = db.query(PLACES_TABLE,
                        ID_ARRAY,
                        PLACE_ID + " = ?",
                        new String[] { placeId }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getLong(0);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return NO_REC;
        }

        /**
         * Always inserts and never dedupes, so the same BSSID appearing twice in one scan list
         * gives two rows.
         */
        public void addWifiPlaceReading(SQLiteDatabase db, ScanType scanType, String wifiBSSID, String placeId,
                                        double lat, double lon, int level, int distanceToPlace) {
            ContentValues values = new ContentValues();
            values.put(WIFI_PLACE_SCANTYPE, scanType.name());
            values.put(WIFI_PLACE_WIFI_BSSID, wifiBSSID);
            values.put(WIFI_PLACE_PLACE_ID, placeId);
            values.put(WIFI_PLACE_LAT, lat);
            values.put(WIFI_PLACE_LON, lon);
            values.put(WIFI_PLACE_LEVEL, level);
            values.put(WIFI_PLACE_DISTANCE, distanceToPlace);
            values.put(WIFI_PLACE_TIMESTAMP, System.currentTimeMillis());
            db.insert(WIFI_PLACES_TABLE, null, values);
        }

        public void deleteScansForPlace(SQLiteDatabase db, ScanType scanType, String placeId) {
            // Removes readings only for this exact scan type and place pair.
            db.delete(WIFI_PLACES_TABLE, WHERE_SCAN_PLACE_IS, new String[] { scanType.name(), placeId });
        }


        /**
         * Chooses insert for NO_REC and otherwise updates the row by _id; SQLite matches column
         * names without regard to case, so "_ID" finds the _id column. An update changes only the
         * columns present in values.
         */
        private void insertUpdate(SQLiteDatabase db, String tableName, long recId, ContentValues values) {
            if (recId == NO_REC) {
                db.insert(tableName, null, values);
            } else {
                db.update(tableName, values, "_ID = " + recId, null);
            }
        }

        /**
         * Raw insert into places with no placeId lookup; SQLiteDatabase.insert returns the new row
         * id, or -1 on failure.
         */
        public synchronized long insert(ContentValues _initialValues) {
            SQLiteDatabase db = getWritableDatabase();
            long id = db.insert(PLACES_TABLE, null, _initialValues);
            db.close();
            return id;
        }

        /**
         * True only when exactly one places row was changed.
         */
        public synchronized boolean update(long _rowIndex, ContentValues _updateValues) {
            SQLiteDatabase db = getWritableDatabase();
            int rows = db.update(PLACES_TABLE, _updateValues, ID + "=" + _rowIndex, null);
            db.close();
            return rows == 1;
        }

        /**
         * Deletes only the places row; wifi_places rows for that placeId remain, since they are
         * linked only by text.
         */
        public synchronized boolean delete(long _rowIndex) {
            SQLiteDatabase db = getWritableDatabase();
            int rows = db.delete(PLACES_TABLE, ID + "=" + _rowIndex, null);
            db.close();
            return rows > 0;
        }

        /**
         * Stores an explicit NULL for a null value, so an update clears the column instead of
         * leaving it out.
         */
        public static void setValue(ContentValues values, String keyName, String value) {
            if (value == null) {
                values.putNull(keyName);
            } else {
                values.put(keyName, value);
            }
        }


    }

    /**
     * Constant names are written into the scantype column, so renaming a constant leaves earlier
     * rows unmatched by later queries.
     */
    public static enum ScanType {
        CONFIRM,
        ON_NEAR
    }
    /**
     * Sentinel for "no row"; AUTOINCREMENT ids start at 1, so -1 never clashes with a real _id.
     */
    private static final long NO_REC = -1;
    /**
     * Passed as placeRadius to mean "don't touch the stored radius".
     */
    public static final double NO_RADIUS = -1;
    /**
     * Returned for places without a radius, and used in place of any favorite radius below 10.
     */
    public static final double DEFAULT_RADIUS = 20;

    /**
     * Primary key column name shared by all three tables and used by insertUpdate, update and
     * delete.
     */
    private static final String ID = "_id";
    private static String[] ID_ARRAY = new String[] {
            ID
    };
        /**
         * The JVM's class initialization makes the single manager on the first getInstance call,
         * with no extra locking.
         */
        private static class SingletonHolder {
        public static final PlacesDBManager INSTANCE = new PlacesDBManager();
    }

    public static PlacesDBManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public static class PlacesDBManager {
        private Context mContext;
        private PlacesSQLDb mDb;

        private PlacesDBManager() {
        }

        /**
         * One helper for the application, so that two threads opening a new database don't both
         * create its tables. Its methods are synchronized, so none closes the database another uses.
         */
        public synchronized PlacesSQLDb getDb(Context context) {
            // Identity comparison: the first call, or a call whose application context is a
            // different object, replaces the helper with one bound to that application context.
            if (mDb == null || mContext != context.getApplicationContext()) {
                mContext = context.getApplicationContext();
                mDb = new PlacesSQLDb(mContext);
            }
            return mDb;
        }
    }

    /**
     * Immutable BSSID and signal level pair read from wifi_places.
     */
    public static class WIFIValue {
        private final String mBSSID;
        private final int mLevel;
        public WIFIValue(String BSSID, int level) {
            mBSSID = BSSID;
            mLevel = level;
        }
        public String getBSSID() { return mBSSID; }
        public int getLevel() { return mLevel; }
    }

    /**
     * Queues the write on ExecutorServiceHelper's database executor and returns before it runs;
     * the list is read later on that thread, so the caller should leave it unchanged until then.
     */
    public static void addFavorites(final Context context, final List<Place> places) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
                db.addFavoritePlaces(places);
            }
        });
    }

    /**
     * This methods takes care of the whole Wifi scan recording.
     * @param context
     * @param scanType
     * @param placeId
     * @param placeName
     * @param placeRadius size in meters
     * @param distanceToPlace distance to the place
     * @param scanResults
     */
    public static void addWifiScans(Context context, ScanType scanType,
                                    String placeId, String placeName, double placeRadius, int distanceToPlace,
                                    double latitude, double longitude, List<ScanResult> scanResults) {
        // Unlike addFavorites, this runs on the caller's thread and blocks on disk I/O.
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        db.addWifiScans(scanType, placeId, placeName, placeRadius, distanceToPlace, latitude, longitude, scanResults);
    }

    public static void updatePlaceAcousticFingerPrint(Context context, ScanType scanType, String placeId, String acousticFingerPrintJson) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        // Stores nothing unless the place already exists; see updateAcousticFingerPrint.
        db.updateAcousticFingerPrint(scanType, placeId, acousticFingerPrintJson);
    }

    public static double getSizeRadius(Context context, String placeId) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        // Returns DEFAULT_RADIUS for unknown places, so callers always get a usable radius.
        return db.getSizeRadius(placeId);
    }

    public static void setPlaceTransitions(Context context, String placeId, String transitions) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        // Only updates a stored place; call addWifiScans or addFavorites first so the row exists.
        db.setPlaceTransitions(placeId, transitions);
    }
    public static String getPlaceTransitions(Context context, String placeId) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        return db.getPlaceTransitions(placeId);
    }

    /**
     * Two separately synchronized reads: CONFIRM readings first, and ON_NEAR only when there are
     * none. A place with only ON_NEAR readings gets null from the first query and its ON_NEAR list
     * from the second. The result is null when neither scan type has usable rows.
     */
    public static List<WIFIValue> getWIFIValues(Context context, String placeId) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        List<WIFIValue> values = db.getWIFIValues(ScanType.CONFIRM, placeId);
        if (values == null) {
            values = db.getWIFIValues(ScanType.ON_NEAR, placeId);
        }
        return values;
    }

    public static String getAcousticFingerPrintJsonString(Context context, String placeId) {
        PlacesSQLDb db = PlacesDB.getInstance().getDb(context);
        // Returns the CONFIRM fingerprint when it is non-empty, otherwise the ON_NEAR one, and
        // null when the place is unknown.
        return db.getAcousticFingerPrintJsonString(placeId);
    }
}
