package com.elrilor.android.contextsdk.apiobjects;

import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.utils.DateTimeUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Super class for activities.
* <p>Top-level classes (StayActivity, TravelActivity, etc...) inherit this.
*/
public abstract class BaseActivity extends JsonParcelableWithName {

	private static final String TAG = "BaseActivity";
	private static final boolean DEBUG = true;

	/** Reserved name for the activity which represents that started now and is ongoing. */
	public static final String CURRENT_ACTIVITY_ID = "@now";

	private final String mDescription;
	private final String mSource;
	private final String mStartTime;
	private final String mEndTime;
	private final GeoUri mLocation;

	/**
	 * Not final because setConfirmed changes it after construction. It defaults to false when the
	 * JSON lacks "confirmed".
	 */
	private boolean mConfirmed = false;

	@Override
	protected boolean nameIsRequired() {
		// Activity names are optional
		return false;
	}

	/** Types of activities. */
	public enum ActivityType {
		NOTE("Note"),
		UNDEFINED("undefined"),
		STAY("stay"),
		TRAVEL("travel"),
		UV("UV");

		private String mTypeKey;

		private ActivityType(String typeKey) {
			mTypeKey = typeKey;
		}

		/** Static method to get the enum from the key. */
		public static ActivityType getTypeFromKey(final String typeKey) {
			// Keys match case-insensitively, so "NOTE" and "note" both give NOTE. A null or
			// unknown key gives UNDEFINED.
			for (ActivityType type : ActivityType.values()) {
				if (type.mTypeKey.equalsIgnoreCase(typeKey)) {
					return type;
				}
			}

			return UNDEFINED;
		}

		public String getTypeKey() {
			return mTypeKey;
		}
	}

	public BaseActivity(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		// description, source and startTime are required, and getString throws when any is
		// missing. endTime may be absent and then reads as null.
		mDescription = jsonObject.getString("description");
		mSource = jsonObject.getString("source");
		mStartTime = jsonObject.getString("startTime");
		mEndTime = jsonObject.isNull("endTime") ? null : jsonObject.optString("endTime", null);

		GeoUri location;
		try {
			// A location that fails to parse is logged and dropped, so getLocation() returns null
			// instead of construction failing.
			String locationString = jsonObject.optString("location", null);
			location = (locationString != null) ?
					new GeoUri(jsonObject.getString("location")) : null;
		} catch (ParseException e) {
			// Invalid location string is okay
			location = null;
			Log.w(TAG, "Invalid location string: " + jsonObject.getString("location"));
		}
		mLocation = location;

		mConfirmed = jsonObject.optBoolean("confirmed", false);
	}

	public String getDescription() {
		return mDescription;
	}

	public String getSource() {
		return mSource;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public GeoUri getLocation() {
		return mLocation;
	}

	public boolean isConfirmed() {
		return mConfirmed;
	}

	public void setConfirmed(boolean confirmed) {
		mConfirmed = confirmed;
		// The backing JSON is updated too, so the object returned by getJsonObject() agrees with
		// isConfirmed().
		try {
			getJsonObject().put("confirmed", confirmed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class Factory {
		/** Instantiates the proper object of type BaseActivity from the given JSONObject. */
		public static BaseActivity buildFromJSON(JSONObject jsonObject) throws JSONException {
			BaseActivity activity = null;

			// A missing "type" key throws here. An unknown or "undefined" type maps to UNDEFINED,
			// reaches the default branch and throws JSONException.
			String activityTypeValue = jsonObject.getString("type");
			ActivityType activityType = ActivityType.getTypeFromKey(activityTypeValue);
			switch (activityType) {
				case NOTE:
					activity = new NoteActivity(jsonObject);
					break;
				case STAY:
					activity = new StayActivity(jsonObject);
					break;
				case TRAVEL:
					activity = new TravelActivity(jsonObject);
					break;
				case UV:
					activity = new UvActivity(jsonObject);
					break;
				default:
					if (DEBUG) {
						Log.w(TAG, "Unknown activity type: " + activityType);
					}
					throw new JSONException("Unknown activity type: " + activityType);
			}

			return activity;
		}
	}

	/**
	 * Collects activity fields as JSON for Factory. Times are converted from millisecond
	 * timestamps when set, and confirmed defaults to true.
	 */
	public static class Builder {
		String mBuilderId;
		String mBuilderDescription;
		String mBuilderStartTime;
		String mBuilderEndTime;
		String mBuilderType;
		boolean mBuilderConfirmed = true;

		public Builder() {}

		public Builder(String name, String description, long startTimeMillis, String type) {
			setId(name);
			setDescription(description);
			setStartTime(startTimeMillis);
			setType(type);
		}

		/** Set the name/id of the activity. */
		public Builder setId(String name) {
			mBuilderId = name;
			return this;
		}

		/** Set whether an activity is confirmed or not.
		* <p>The default is true. */
		public Builder setConfirmed(boolean confirmed) {
			mBuilderConfirmed = confirmed;
			return this;
		}

		/** Set a brief textual description. */
		public Builder setDescription(String description) {
			mBuilderDescription = description;
			return this;
		}

		/**
		* Set the end time.
		* @param millis Unix timestamp.
		*/
		public Builder setEndTime(long millis) {
			mBuilderEndTime = DateTimeUtils.getDateTimeFromTimestamp(millis);
			return this;
		}

		/**
		* Set the start time.
		* @param millis Unix timestamp.
		*/
		public Builder setStartTime(long millis) {
			mBuilderStartTime = DateTimeUtils.getDateTimeFromTimestamp(millis);
			return this;
		}

		/** Set the type of activity, can be one of the types in {@code ActivityType} */
		public Builder setType(String type) {
			mBuilderType = type;
			return this;
		}

		/**
		* Build the BaseActivity object.
		* @throws JSONException if there is an error making the object or if type is unknown.
		*/
		public BaseActivity build() throws JSONException {
			return Factory.buildFromJSON(buildJson());
		}

		/**
		* Build the JSON for the activity.
		* <p>This does NOT check for valid values (unknown type, malformed values, etc),
		* built objects may not be valid -- check the JSON to verify all fields.
		* <p>Use {@link #buildJsonOrThrow} or {@link #build} to throw errors on invalid values.
		*/
		public JSONObject buildJson() {
			JSONObject jsonObject = new JSONObject();

			try {
				// Null or empty values are left out. A builder with no type therefore yields JSON
				// that build() rejects.
				if (!TextUtils.isEmpty(mBuilderId)) {
					jsonObject.put("id", mBuilderId);
				}
				if (!TextUtils.isEmpty(mBuilderType)) {
					jsonObject.put("type", mBuilderType);
				}
				if (!TextUtils.isEmpty(mBuilderDescription)) {
					jsonObject.put("description", mBuilderDescription);
				}
				if (!TextUtils.isEmpty(mBuilderStartTime)) {
					jsonObject.put("startTime", mBuilderStartTime);
				}
				if (!TextUtils.isEmpty(mBuilderEndTime)) {
					jsonObject.put("endTime", mBuilderEndTime);
				}
                // "confirmed" and "source" are always written, and source is always "user" for
                // builder-made activities.
                jsonObject.put("confirmed", mBuilderConfirmed);
                jsonObject.put("source", "user");
			} catch (JSONException e) {
				// Ignore
			}

			return jsonObject;
		}

		/**
		* Build the JSON for the activity and throw {@link JSONException} on invalid values.
		*/
		public JSONObject buildJsonOrThrow() throws JSONException {
			JSONObject toReturn = buildJson();
			// The object is built only to validate the JSON and is then discarded.
			Factory.buildFromJSON(toReturn);	// Throws on error
			return toReturn;
		}
	}
}
