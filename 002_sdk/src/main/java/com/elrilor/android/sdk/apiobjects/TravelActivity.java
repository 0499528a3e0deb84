/*
 * Wraps an activity JSON object of the "travel" type, adding its distance and speed, and can be
 * rebuilt from a Parcel through the JSON it carries.
 */
package com.elrilor.android.sdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an interface for parsing and interfacing with JSON objects of activity_type "travel".
 */
public class TravelActivity extends Activity {

	/**
	 * Rebuilds the activity from the JSON string stored in the Parcel; malformed JSON becomes an
	 * IllegalArgumentException instead of a checked exception.
	 */
	public static final Parcelable.Creator<TravelActivity> CREATOR = new Parcelable.Creator<TravelActivity>() {

		@Override
		public TravelActivity createFromParcel(Parcel source) {
			try {
				return new TravelActivity(getJsonObjectFromParcel(source));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
			}
		}

		@Override
		public TravelActivity[] newArray(int size) {
			return new TravelActivity[size];
		}

	};

	private final double mDistanceInMeters;
	private final double mSpeedMetersPerSecond;

	public TravelActivity(JSONObject json) throws JSONException {
		super(json);
		// Both values are optional: a missing or non-numeric field yields 0.0, so a zero reading
		// cannot be told apart from an absent one.
		mDistanceInMeters = json.optDouble("distanceInMeters", 0.0d);
		mSpeedMetersPerSecond = json.optDouble("speedMetersPerSecond", 0.0d);
	}

	public double getDistanceInMeters() {
		return mDistanceInMeters;
	}

	public double getSpeedMetersPerSecond() {
		return mSpeedMetersPerSecond;
	}

}
