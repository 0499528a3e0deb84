package com.elrilor.android.contextsdk.p.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory.ObservationType;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * db for storing and retrieving and observations from DB
 */
public class ObservationsDb {

    private static final String TAG = ObservationsDb.class.getSimpleName();
    private static final String ID = "_id";
    private static boolean LOGD = true;

//TODO figure out table hygiene

    /**
     * add an observation to the db on a background thread
     *
     * @param context         - a Context - used for the database
     * @param observation     - the Observation to process
     */
    public static void addObservation(final Context context, final Observation observation) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(ObservationsSQLDb.TIMESTAMP, observation.getObservationTime());
                    values.put(ObservationsSQLDb.TYPE, observation.getObservationType().getType());
                    // Only a JSONException from toJson is caught here; a row is written only when
                    // serialisation succeeds.
                    values.put(ObservationsSQLDb.VALUE, observation.toJson(null).toString());
                    // Token 0 with status false is the state selectToUploadByType looks for, so
                    // every new row is pending upload.
                    values.put(ObservationsSQLDb.UPLOAD_TOKEN, (long) 0);
                    values.put(ObservationsSQLDb.UPLOAD_STATUS, false);
                    ObservationsDb.getInstance().getDb(context).insert(values);
                } catch (JSONException e) {
                    if (LOGD) Log.w(TAG, "Failed writing the observation to database, " + observation.getObservationType().getType() + "  " + e.getMessage());
                }
            }
        });
    }

    /**
     * get observations filtered by time window and sensorTpes onto a background thread
     * wraps the return in a callback in requested observation listener
     *
     * @param context             - a Context - used for the database
     * @param beginTimeStamp      - the begin time to use
     * @param endTimestamp        - the end time to use
     * @param observationTypes    - the list of observations to use
     * @param observationsRequestListener - the listener to return your request to
     */
    public static void getObservations(final Context context, final long beginTimeStamp,
                                       final long endTimestamp, final List<ObservationType> observationTypes,
                                       final DbRequestListener<List<Observation>> observationsRequestListener) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // The time window must be non-empty and at least one type given. Otherwise the
                // listener gets a failure and no query runs.
                if (beginTimeStamp >= endTimestamp || observationTypes == null || observationTypes.isEmpty()) {
                    observationsRequestListener.sendDbRequestFailure("Invalid request for observations from database where, begin: " + beginTimeStamp + " end: " + endTimestamp
                            + " and observationType size is: " + (observationTypes == null ? 0 : observationTypes.size()));

                    return;
                }

                List<Observation> observationList = new ArrayList<>();

                ObservationsDb.ObservationsSQLDb observationSQLDb = ObservationsDb.getInstance().getDb(context);
                SQLiteDatabase db = null;
                Cursor c = null;
                for (ObservationType type : observationTypes) {
                    try {
                        // The database is reopened for each type because the finally block closes
                        // it after each pass.
                        db = observationSQLDb.getWritableDatabase();
                        // The bounds are exclusive, so rows stamped exactly at begin or end are
                        // left out.
                        c = observationSQLDb.selectTypeByTimeWindow(db, beginTimeStamp, endTimestamp, type.getType());

                        if (c != null) {
                            while (c.moveToNext()) {
                                try {
                                    // Rows that fail to parse stay in the table; they are only
                                    // left out of this result.
                                    Observation observation = ObservationFactory.makeObservationFromJsonString(c.getString(ObservationsSQLDb.VALUE_IDX));
                                    observationList.add(observation);
                                } catch (JSONException e) {
                                    // entries that fail to parse are skipped
                                }
                            }

                            if (!c.isClosed()) {
                                c.close();
                            }
                        }
                    } finally {
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    }
                }
                // Results are grouped by type in the order given, each group newest first. With no
                // matches the list is empty, not null.
                observationsRequestListener.sendDbRequestSuccess(observationList);
            }
        });

    }

    private static final int OBSERVATION_BATCH_BYTE_COUNT = 100000; //100kB
    /**
     * get observations for a batch for upload event onto a background thread
     * wraps the return in a callback in requested observation listene
     *
     * @param context             - a Context - used for the database
     * @param observationTypes    - the list of observations to use
     * @param batchRequestSize    - how many to grab in a batch
     * @param token               - the time token for the batch
     * @param observationsRequestListener - listener to send to
     */
    public static void getObservationsForUpload(final Context context, final List<ObservationType> observationTypes, final int batchRequestSize, final long token,
                                                        final DbRequestListener<JSONArray> observationsRequestListener) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // Stays null when no row is read, so the listener can be sent null rather than an
                // empty array.
                JSONArray batch = null;
                int requestBatchSize = batchRequestSize;

                if (observationTypes == null || observationTypes.isEmpty()) {
                    observationsRequestListener.sendDbRequestFailure("Invalid request for get observations from database for upload");
                    return;
                } else {
                    ContentValues values = new ContentValues();
                    ObservationsSQLDb observationSQLDb = ObservationsDb.getInstance().getDb(context);
                    SQLiteDatabase db = null;
                    Cursor c = null;
                    int batchCount = 0;
                    for (ObservationType type : observationTypes) {
                        try {
                            db = observationSQLDb.getWritableDatabase();
                            // batchRequestSize is not applied by this query; the limit comes from
                            // the loop counter.
                            c = observationSQLDb.selectToUploadByType(db, type.getType(), batchRequestSize);

                            if (c != null) {
                                // moveToNext runs before the counter check, so the counter only
                                // drops when a row exists. The counter is shared across all types:
                                // with batchRequestSize 3, type A holding 2 pending rows and type
                                // B holding 5, the batch takes 2 from A and 1 from B, and later
                                // types add nothing.
                                while (c.moveToNext() && requestBatchSize-- > 0) {
                                    long uploadToken = c.getLong(ObservationsSQLDb.UPLOAD_TOKEN_IDX);
                                    String observationText = c.getString(ObservationsSQLDb.VALUE_IDX);
                                    final int jsonBytes = observationText.length();

                                    // length() counts chars, not bytes, and the test is strict.
                                    // With 99,000 already counted, a 1,500-char row is left out
                                    // (100,500 is not below 100,000), but a later 800-char row
                                    // still fits (99,800).
                                    if ((batchCount + jsonBytes) < OBSERVATION_BATCH_BYTE_COUNT) {
                                        if (batch == null) {
                                            batch = new JSONArray();
                                        }

                                        // Tagging rows with the token is what lets
                                        // markObservationsAsUploaded, clearTokenOnFailure and
                                        // deleteBadObservationsFromUploadError later act on exactly
                                        // this batch. Only rows that go into the batch are tagged;
                                        // the upload query only returns rows whose token is 0.
                                        if (uploadToken == 0) {
                                            values.put(ObservationsSQLDb.UPLOAD_TOKEN, token);
                                            observationSQLDb.update(c.getLong(ObservationsSQLDb.ID_IDX), values);
                                        }
                                        batchCount += jsonBytes;
                                        try {
                                            batch.put(new JSONObject(observationText));
                                        } catch (JSONException e) {
                                            // entries that fail to parse are left out of the batch
                                        }
                                    }
                                }

                                c.close();
                            }
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                            if (db != null && db.isOpen()) {
                                db.close();
                            }
                        }
                    }
                }

                observationsRequestListener.sendDbRequestSuccess(batch);
            }
        });
    }

    private static final long FETCH_MOST_RECENT_UP_TO_TWO_HOURS_OLD = 1000*60*60*2;

    /**
     * this will fetch the most recently stored observation of a type up to two hours old
     *
     * @param context                      - a Context - used for the database
     * @param observationType              - the observation type to fetch
     * @param observationRequestListener        - listener to send to
     */
    public static void getMostRecentObservationOfType(final Context context, final ObservationType observationType,
                                                      final DbRequestListener<Observation> observationRequestListener) {

        //get one from the db
        ObservationsSQLDb observationSQLDb = ObservationsDb.getInstance().getDb(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        // This runs on the caller's thread, not the database executor. When no row falls in the
        // window, the listener gets a failure.
        try {
            db = observationSQLDb.getWritableDatabase();
            // Window is 1000*60*60*2 = 7,200,000 ms back from now. Rows come newest first, so
            // moveToFirst picks the most recent one.
            c = observationSQLDb.selectTypeByTimeWindow(db, System.currentTimeMillis() - FETCH_MOST_RECENT_UP_TO_TWO_HOURS_OLD, System.currentTimeMillis(), observationType.getType());

            if (c.moveToFirst()) {
                try {
                    //try to parse - be safe here - if we do fail send back a failure so the client doesn't wait forever
                    //not the cleanest but we know we won't have any more messages because we only get one back
                    Observation observation = ObservationFactory.makeObservationFromJsonString(c.getString(ObservationsSQLDb.VALUE_IDX));
                     observationRequestListener.sendDbRequestSuccess(observation);
                } catch (JSONException e) {
                    observationRequestListener.sendDbRequestFailure("Parsing error on observation from db request, " + e.getMessage());
                }
            } else {
                observationRequestListener.sendDbRequestFailure("No " + observationType.getType() + " observation in the last two hours");
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * delete observations from before the current time window
     *
     * @param context             - a Context - used for the database
     * @param timestamp           - used to figure out what to delete - all before this time
     * @param deleteObservationsRequestListener - return boolean visitor to return success
     */
    public static void deleteOldObservations(final Context context, final long timestamp,
                                             final DbRequestListener<Boolean> deleteObservationsRequestListener) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // The listener gets false both when nothing was older than the cutoff and when the
                // delete did not happen.
                deleteObservationsRequestListener.sendDbRequestSuccess(ObservationsDb.getInstance().getDb(context).deleteByTimestamp(timestamp));
            }
        });
    }

    /**
     * delete an observation if we get rejected for upload
     *
     * @param context - a Context - used for the database
     * @param token   - the token fro the observations we wanted to sned then failed
     */
    public static void deleteBadObservationsFromUploadError(final Context context, final long token) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // Rows tagged with this token are removed regardless of their upload status.
                ObservationsDb.getInstance().getDb(context).deleteByToken(token);
            }
        });
    }

    /**
     * handle when we succeed upload - mark it off the book
     *
     * @param context - a Context - used for the database
     * @param token   - the token to grab observations we sent and actually sent successfully
     * @param markObservationsRequestListener - listener that is always told success
     */
    public static void markObservationsAsUploaded(final Context context, final long token,
                                                  final DbRequestListener<Boolean> markObservationsRequestListener) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // The update count is not used, so the listener hears success even when no row
                // carried the token.
                ObservationsDb.getInstance().getDb(context).markAsUploadedByToken(token);
                //always returns a success for now
                markObservationsRequestListener.sendDbRequestSuccess(true);
            }
        });
    }

    /**
     * handle when we cannot upload - release the observations tagged with the token
     *
     * @param context - a Context - used for the database
     * @param token   - the token of the observations that failed to upload
     */
    public static void clearTokenOnFailure(final Context context, final long token) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                // Rows with this token go back to token 0 and are picked up again by a later
                // upload request.
                ObservationsDb.getInstance().getDb(context).clearTokenOnFailure(token);
            }
        });
    }

    /**
     * get the token to tag the observation where it came from when we created it
     *
     * @return - get the token for the event batch
     */
    public static long getObservationToken() {
        // A nonzero millisecond time, which keeps it apart from 0, the value meaning the row is
        // not tagged to any batch.
        return System.currentTimeMillis();
    }

    /**
     * delete the entire database
     *
     * @param context - a Context - used for the database
     */
    public static void deleteDatabase(final Context context) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                ObservationsDb.getInstance().getDb(context).deleteAll();
            }
        });
    }

    /**
     * blocking call to get the size of the database
     *
     * @param context Android context
     * @return - the number of records
     */
    public static int sizeOfDb(final Context context) {
        // Blocking; it runs on the caller's thread.
        ObservationsSQLDb observationSQLDb = ObservationsDb.getInstance().getDb(context);
        Cursor c = observationSQLDb.selectAll();
        try {
            return c.getCount();
        } finally {
            c.close();
            observationSQLDb.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Database
    //
    ////////////////////////////////////////////////////////////////////////////////////

    public static class ObservationsDBManager {

        /**
         * private constructor
         */
        private ObservationsDBManager() {
        }

        /**
         * Get a database
         *
         * @param context - any context
         * @return instance of the DB
         */
        public synchronized ObservationsDb.ObservationsSQLDb getDb(final Context context) {
            // Each call builds a new helper instance.
            return new ObservationsDb.ObservationsSQLDb(context);
        }
    }
    private static class SingletonHolder
    {
        public static final ObservationsDb.ObservationsDBManager INSTANCE = new ObservationsDb.ObservationsDBManager();
    }

    /**
     * Singleton accessor
     *
     * @return an instance of the DB manager
     */
    public static ObservationsDb.ObservationsDBManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Implementation of SQLiteOpenHelper
     */
    static class ObservationsSQLDb extends SQLiteOpenHelper {

        static final String DATABASE_TABLE = "observations";
        public static final String TIMESTAMP = "timestamp";
        public static final String VALUE = "value";
        public static final String TYPE = "type";
        public static final String UPLOAD_TOKEN = "uploadtoken";
        public static final String UPLOAD_STATUS = "uploadstatus";

        /**
         * Order must match the *_IDX constants below, since cursors are read by position.
         */
        private static final String[] PROJECTION = {ID, TIMESTAMP, VALUE, TYPE, UPLOAD_TOKEN, UPLOAD_STATUS};
        public static final int ID_IDX = 0;
        public static final int TIMESTAMP_IDX = 1;
        public static final int VALUE_IDX = 2;
        public static final int TYPE_IDX = 3;
        public static final int UPLOAD_TOKEN_IDX = 4;
        public static final int UPLOAD_STATUS_IDX = 5;

        //TODO figure out if this spot is right for the database
        private static final String DB_NAME = "AROobservations.db";
        /**
         * onUpgrade does nothing, so raising this version will not change an existing schema.
         */
        private static final int DB_VERSION = 1;
        private ObservationsSQLDb(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * The declared type long gives the timestamp and token columns NUMERIC affinity. The
         * boolean column gets NUMERIC affinity too, and ContentValues stores a boolean as 1 or 0,
         * which is why the upload query can compare against 0.
         */
        static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ( " +
                ID + " integer primary key autoincrement, " +
                TIMESTAMP + " long, " +
                VALUE + " text, " +
                TYPE + " text, " +
                UPLOAD_TOKEN + " long, " +
                UPLOAD_STATUS + " boolean );";

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
            //TODO do nothing now
        }

        /**
         * clear the upload token when we fail to upload - so these can be picked up again for a later upload
         *
         * @param token - the token to clear form the DB
         */
        public void clearTokenOnFailure(long token) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UPLOAD_TOKEN, 0L);
            db.update(DATABASE_TABLE, values, UPLOAD_TOKEN + "=" + token, null);
            db.close();
        }

        /**
         * Delete all database entries and return the number of deleted rows
         *
         * @return - the number of deleted rows
         */
        public int deleteAll() {
            SQLiteDatabase db = getWritableDatabase();
            int count = db.delete(DATABASE_TABLE, null, null);
            db.close();
            return count;
        }

        /**
         * Delete a particular database entry
         *
         * @param id  - the record id to delete
         * @return - true if the record was deleted
         */
        public boolean delete(long id) {
            SQLiteDatabase db = getWritableDatabase();
            boolean success = db.delete(DATABASE_TABLE, ID + "=" + id, null) > 0;
            db.close();

            return success;
        }

        /**
         * delete by a timestamp
         * @param timestamp the cutoff timestamp to delete from, anything before this time will be deleted
         * @return  true on sucees
         */
        public boolean deleteByTimestamp(long timestamp) {
            SQLiteDatabase db = getWritableDatabase();
            boolean success = db.delete(DATABASE_TABLE, TIMESTAMP + "<" + timestamp, null) > 0;
            db.close();

            return success;
        }

        /**
         * delete by a token - when we need to throw away corrupt observations and tokens from a bad batch
         * @param token - token - the token to delete by
         * @return  true on sucees
         */
        public boolean deleteByToken(long token) {
            SQLiteDatabase db = getWritableDatabase();
            boolean success = db.delete(DATABASE_TABLE, UPLOAD_TOKEN + "=" + token, null) > 0;
            db.close();

            return success;
        }

        /**
         * Insert a database entry
         *
         * @param values - database values to insert
         * @return - new record id
         */
        public long insert(ContentValues values) {
            long recId;
            SQLiteDatabase db = getWritableDatabase();
            recId = db.insert(DATABASE_TABLE, null, values);
            db.close();

            return recId;
        }

        /**
         * set uploaded status off an upload of a batch of observations identified by a token
         *
         * @param token -  the batch tag number
         * @return true when we update a value
         */
        public boolean markAsUploadedByToken(long token) {
            SQLiteDatabase db = getWritableDatabase();
            boolean didUpdate = false;

            ContentValues values = new ContentValues();
            values.put(UPLOAD_STATUS, true);

            int updateCount = db.update(DATABASE_TABLE, values, UPLOAD_TOKEN + "=" + token, null);
            db.close();

            if (updateCount > 0) {
                didUpdate = true;
            }

            return didUpdate;
        }

        /**
         * Select all  values by their activity type
         *
         * @param type - what type of activity to return
         * @return a cursor select wrapping all the returned objects you requested
         */
        public Cursor selectAllByType(String type) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(DATABASE_TABLE, PROJECTION, TYPE + " = ? ", new String[]{type}, null, null, null, null);
            //no close needed as it's done upstream in listener usage

            return c;
        }

        /**
         * Select all values
         *
         * @return a cursor select wrapping all the returned objects you requested
         */
        public Cursor selectAll() {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(DATABASE_TABLE, PROJECTION, null, null, null, null, null, null);
            //no close needed as it's done upstream in listener usage

            return c;
        }

        /**
         * select on a time window and type
         *
         * @param db             - the database to query
         * @param beginTimestamp - time to start
         * @param endTimestamp   - time to end
         * @param type           - types to select
         * @return a cursor select wrapping all the returned objects you requested
         */
        public Cursor selectTypeByTimeWindow(SQLiteDatabase db, long beginTimestamp, long endTimestamp, String type) {
            //no close needed as it's done upstream in listener usage
            return db.query(DATABASE_TABLE, PROJECTION, TYPE + " = ? AND TIMESTAMP > ? AND TIMESTAMP < ?", new String[]
                    {type, beginTimestamp + "", endTimestamp + ""}, null, null, TIMESTAMP + " DESC"); //TODO what about ASC??
        }

        /**
         * get pending un-tagged, not yet uploaded entries of a type
         *
         * @param db               - the database to query
         * @param type             - the type to select on
         * @param batchRequestSize - unused
         * @return a cursor over the pending entries, newest first
         */
        public Cursor selectToUploadByType(SQLiteDatabase db, String type, int batchRequestSize) {
            //param 'batchRequestSize' not needed anymore
            //no close needed as it's done upstream in listener usage
            return db.query(DATABASE_TABLE, PROJECTION, TYPE + " = ? AND " + UPLOAD_STATUS + " = 0 AND " + UPLOAD_TOKEN + " == 0", new String[]{type}, null, null, TIMESTAMP + " DESC"); //TODO what about ASC??
        }

        /**
         * update a row
         *
         * @param rowId  - the row to update (using the id)
         * @param values - the db values
         * @return true for a success, false otherwise
         */
        public boolean update(long rowId, ContentValues values) {
            // The database stays open: the caller's cursor still reads it, and the caller closes it.
            SQLiteDatabase db = getWritableDatabase();

            boolean success = db.update(DATABASE_TABLE, values, ID + "=" + rowId, null) == 1;

            return success;
        }
    }
}
