/*
 * Keeps observations encrypted in the SQLite table "readings" and hands them out in batches that
 * are tracked through the flag column: 0 marks an untagged row, and any other value is the token
 * of the batch the row was taken into. getObservationJSON selects untagged rows plus rows already
 * carrying the given token, tags the rows that fit under the limit and the byte cap, and decrypts
 * them into a JSONArray. The caller then ends the batch with deleteObservations(token) once it is
 * sent, or with clearTokenOnFailure(token) to untag the rows for a later run. Each helper call
 * builds a fresh ObservationSQLDb through getDb and opens its own database handle.
 */
package com.elrilor.android.sdk.p.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrilor.android.sdk.debug.ReadingsDB;
import com.elrilor.android.sdk.p.SecurePreferences;
import com.elrilor.android.sdk.p.crypto.PreferencesCryptoHelper;
import com.elrilor.android.sdk.p.observation.Observation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationDb
{
	private static final String TAG = "ObservationDb";
	private static boolean LOGD = false;

	/**
	 * Caps a batch by the summed length in characters of the stored encrypted strings, not by
	 * decrypted or UTF-8 size.
	 */
	private static final int OBSERVATION_BATCH_BYTE_COUNT = 100000;

	public static void addObservation(Context context, Observation observation)
	{
		if (context == null)
		{
			throw new NullPointerException("Context cannot be null");
		}
		if (observation == null)
		{
			throw new NullPointerException("Observation cannot be null");
		}
		ObservationSQLDb db = getInstance().getDb(context);
		ContentValues values = new ContentValues();
		values.clear();

		values.put(ObservationSQLDb.TIMESTAMP, observation.getObservationTime());
		// New rows start untagged, so the next selectAll picks them up for any token.
		values.put(ObservationSQLDb.FLAG, 0L);

		// Called before every encrypt here, just as getObservationJSON calls resetReader before
		// every decrypt.
		PreferencesCryptoHelper.getInstance().resetWriter();

		try
		{
			values.put(ObservationSQLDb.VALUE, PreferencesCryptoHelper.getInstance().encrypt(
					observation.toFullJsonString()));
			db.insert(values);
		}
		catch (SecurePreferences.SecurePreferencesException e)
		{
			Log.e(TAG, "ObservationDb addObservation SecurePreferencesException Error: " + e.getMessage());
		}
		catch (JSONException e)
		{
			Log.e(TAG, "ObservationDb addObservation JSON Error: " + e.getMessage());
		}
	}

	/**
	 * The ContentValues object is reused and cleared each pass; an observation that fails to
	 * serialize or encrypt is logged and skipped, and the rest are still inserted.
	 */
	public static void addObservations(Context context, List<Observation> observations)
	{
		ContentValues values = new ContentValues();
		ObservationSQLDb db = getInstance().getDb(context);
		for (Observation observation : observations)
		{
			try
			{
				values.clear();
				values.put(ObservationSQLDb.TIMESTAMP, observation.getObservationTime());
				values.put(ObservationSQLDb.FLAG, 0L);

				PreferencesCryptoHelper.getInstance().resetWriter();

				values.put(ObservationSQLDb.VALUE, PreferencesCryptoHelper.getInstance().encrypt(
						observation.toFullJsonString()));
				db.insert(values);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "ObservationDb addObservations JSON Error");
			}
			catch (SecurePreferences.SecurePreferencesException e)
			{
				Log.e(TAG, "ObservationDb addObservations SecurePreferencesException Error");
			}
		}
	}

	/**
	 * Current time in milliseconds, so in practice it differs from the 0 that marks untagged rows.
	 */
	public static long getObservationToken()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Builds a batch with getObservationJSON, which tags the selected rows with the token, so the
	 * caller still has to delete or untag them. Returns null when no row was read or UTF-8 is
	 * unavailable, and records a reading whose compressed size stays 0 unless saveTestData is set.
	 */
	public static String getObservationsEncrypted(Context context, int limit, long token, boolean saveTestData)
	{
		JSONArray observations = getObservationJSON(context, limit, token);
		if (observations != null)
		{
			int numObservations = observations.length();

			try
			{
				byte[] rawPayload = observations.toString().getBytes("UTF-8");
				int compressedSizeESP = 0;

				// If saveTestData is true, also measure the encrypted size of the
				// compressed payload for the recorded reading.
				if (saveTestData)
				{
					byte[] compressedPayload = compressString(rawPayload);
					if (compressedPayload != null)
					{
						String testPayloadESP = PreferencesCryptoHelper.getInstance().encrypt(compressedPayload);
						compressedSizeESP = testPayloadESP.length();
					}
				}

				String payload = PreferencesCryptoHelper.getInstance().encrypt(rawPayload);
				int size = payload.length();

				long now = System.currentTimeMillis();
				ReadingsDB.addReading(context, "Observations",
						String.format("%d observations  %d bytes  %d bytes compressed", numObservations, size, compressedSizeESP), now, now);

				return payload;
			}
			catch (UnsupportedEncodingException e)
			{
			}
		}
		return null;
	}

	/**
	 * Output is a 4-byte little-endian uncompressed length followed by the gzip stream; for a
	 * 1000-byte payload the prefix is E8 03 00 00. Returns null if the gzip write fails.
	 */
	private static byte[] compressString(byte[] payload)
	{
		byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array();

		ByteArrayOutputStream os = new ByteArrayOutputStream(payload.length);
		try
		{
			GZIPOutputStream gos = new GZIPOutputStream(os);
			gos.write(payload);
			gos.close();
			os.close();

			byte[] compressed = new byte[4 + os.toByteArray().length];
			System.arraycopy(length, 0, compressed, 0, 4);
			System.arraycopy(os.toByteArray(), 0, compressed, 4, os.toByteArray().length);

			return compressed;
		}
		catch (IOException e)
		{
		}

		return null;
	}

	/**
	 * Returns null when the cursor yields no row or limit is 0 or less, and an empty array when
	 * rows were read but none fit the cap or decoded.
	 */
	static JSONArray getObservationJSON(Context context, int limit, long token)
	{
		JSONArray jsonArray = null;
		ContentValues values = new ContentValues();
		ObservationSQLDb ariDb = getInstance().getDb(context);

		SQLiteDatabase db = null;
		Cursor c = null;

		int currentByteCount = 0;

		try
		{
			db = ariDb.getWritableDatabase();
			c = ariDb.selectAll(db, token);
			if (c != null)
			{
				// limit-- runs only after moveToNext succeeds, so with limit 100 at most 100 rows
				// are examined, counting rows skipped by the byte cap.
				while (c.moveToNext() && limit-- > 0)
				{
					if (jsonArray == null)
					{
						jsonArray = new JSONArray();
					}
					long flag = c.getLong(ObservationSQLDb.FLAG_IDX);
					String json = c.getString(ObservationSQLDb.VALUE_IDX);

					// With 99,500 bytes taken, a 600-byte row gives 100,100, which is not below
					// the cap; that row is skipped and left untagged, while a later smaller row
					// can still join the batch.
					if (currentByteCount + json.length() < OBSERVATION_BATCH_BYTE_COUNT)
					{
						// Only rows that go into this batch are tagged with the token
						if (flag == 0L)
						{
							// The same values object is reused for each update and holds only the
							// FLAG entry.
							values.put(ObservationSQLDb.FLAG, token);
							ariDb.update(c.getLong(ObservationSQLDb.ID_IDX), values);
						}
						// The size is counted and the row stays tagged even if decrypting fails
						// below, so deleting by this token removes such rows.
						currentByteCount += json.length();
						try
						{
							PreferencesCryptoHelper.getInstance().resetReader();

							JSONObject jsonObject = new JSONObject(PreferencesCryptoHelper.getInstance().decrypt(
									json));
							jsonArray.put(jsonObject);
						}
						catch (JSONException e)
						{
							Log.e(TAG, "ObservationDb getObservationJSON JSON Error");
						}
						catch (SecurePreferences.SecurePreferencesException e)
						{
							Log.e(TAG, "ObservationDb getObservationJSON SecurePreferencesException Error");
						}
					}
				}
			}
		}
		finally
		{
			// Closes the cursor before the database; update() leaves the database open so this
			// cursor can keep reading.
			if (c != null)
			{
				c.close();
			}
			if (db != null)
			{
				db.close();
			}
		}

		return jsonArray;
	}

	public static void deleteObservations(Context context, long token)
	{
		getInstance().getDb(context).deleteByToken(token);
	}

	public static void deleteAllObservations(Context context)
	{
		getInstance().getDb(context).deleteAll();
	}

	public static void clearTokenOnFailure(Context context, long token)
	{
		getInstance().getDb(context).clearTokenOnFailure(token);
	}

	/**
	 * Reading the batch tags the rows with the token as a side effect. Entries are compared by
	 * index, so the list must be in the same order as the table rows, and each pair must match as
	 * exact JSON text.
	 */
	public static boolean compareObservations(List<Observation> savedObservations, Context context, int limit, long token)
	{
		JSONArray jsonObservationsArray = getObservationJSON(context, limit, token);
		int numSavedObservations = savedObservations.size();
		if (jsonObservationsArray.length() != numSavedObservations)
		{
			return false;
		}
		Observation savedObservation;
		JSONObject jsonObservation;
		String savedObsString;
		String jsonObsString;
		for (int i = 0; i < numSavedObservations; i++)
		{
			try
			{
				savedObservation = savedObservations.get(i);
				jsonObservation = jsonObservationsArray.getJSONObject(i);
				savedObsString = savedObservation.toFullJsonString();
				jsonObsString = jsonObservation.toString();
				if (!savedObsString.equals(jsonObsString))
				{
					Log.e(TAG, "Observations don't match: ");
					Log.e(TAG, "Observation 1: " + savedObsString);
					Log.e(TAG, "Observation 2: " + jsonObsString);
					return false;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public static class ObservationDbManager
	{
		private ObservationDbManager()
		{
		}

		/**
		 * Returns a new helper on each call; the lock covers only the construction.
		 */
		public synchronized ObservationSQLDb getDb(Context context)
		{
			return new ObservationSQLDb(context);
		}
	}

	private static final long NO_REC = -1;

	static class ObservationSQLDb extends SQLiteOpenHelper
	{
		public static final String TIMESTAMP = "timestamp";
		public static final String FLAG = "flag";
		public static final String VALUE = "value";
		private static final String ID = "_id";

		private static final String[] PROJECTION = new String[] { ID, TIMESTAMP, FLAG, VALUE };

		static final String DATABASE_TABLE = "readings";
		/**
		 * The timestamp column is declared as text, and the flag column holds either 0 or a batch
		 * token.
		 */
		static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ( " + ID
				+ " integer primary key autoincrement, " + TIMESTAMP + " text, " + FLAG + " int, " + VALUE + " text );";

		public static final int ID_IDX = 0;
		public static final int TIMESTAMP_IDX = 1;
		public static final int FLAG_IDX = 2;
		public static final int VALUE_IDX = 3;

		private ObservationSQLDb(Context ctx)
		{
			super(ctx, "AROObservations.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

		/**
		 * Rows tagged with a different token are left out, so a batch still in flight is not
		 * picked up again. The token is written into the SQL as a numeric literal.
		 */
		private Cursor selectAll(SQLiteDatabase db, long token)
		{
			return db.query(DATABASE_TABLE, PROJECTION, FLAG + " = 0 OR " + FLAG + " = " + token, null,
					null, null, null);
		}

		/**
		 * Sets every row tagged with this token back to 0, so its rows join the next batch
		 * selected under any token.
		 */
		public void clearTokenOnFailure(long token)
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(ObservationSQLDb.FLAG, 0);
			db.update(DATABASE_TABLE, values, ObservationSQLDb.FLAG + "=" + token, null);
			db.close();
		}

		private long insert(ContentValues values)
		{
			SQLiteDatabase db = getWritableDatabase();
			long recId = db.insert(DATABASE_TABLE, null, values);
			db.close();

			return recId;
		}

		private boolean update(long id, ContentValues values)
		{
			// The database stays open: the caller's cursor still reads it, and the caller closes it.
			SQLiteDatabase db = getWritableDatabase();

			boolean recordUpdated = db.update(DATABASE_TABLE, values, ID + "=" + id, null) == 1;

			return recordUpdated;
		}

		public boolean deleteByToken(long token)
		{
			SQLiteDatabase db = getWritableDatabase();
			// Returns true when at least one row carried the token.
			boolean recordsDeleted = db.delete(DATABASE_TABLE, FLAG + "=" + token, null) > 0;
			db.close();

			return recordsDeleted;
		}

		public boolean deleteAll()
		{
			SQLiteDatabase db = getWritableDatabase();

			boolean recordsDeleted = db.delete(DATABASE_TABLE, null, null) > 0;
			db.close();

			return recordsDeleted;
		}
	}

	/**
	 * The manager is created on the first getInstance call, and the JVM's class initialization
	 * makes that creation happen once across threads.
	 */
	private static class SingletonHolder
	{
		public static final ObservationDbManager INSTANCE = new ObservationDbManager();
	}

	public static ObservationDbManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
}
