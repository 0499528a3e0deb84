package com.elrilor.android.contextsdk.apiobjects;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * GeoUri describes latitude and longitude values as a String:
 * geo:[latitude],[longitude],[altitude];u=[accuracy];source=[source]
 *
 * Immutable.
 */
public class GeoUri implements Parcelable {

	private static final String SCHEME = "geo:";
	private static final String ACCURACY = "u=";
	private static final String SOURCE = "source=";
	private static final String TIMEZONE = "tz=";

	/**
	 * Stored as the float -1.0 in mAccuracy. Comparing that float with this long still matches, so
	 * -1.0f reads as unknown.
	 */
	public static final long ACCURACY_UNKNOWN = -1;

	/**
	 * Negative infinity marks a missing altitude. toString and toLocation leave such an altitude
	 * out.
	 */
	public static final double ALTITUDE_UNKNOWN = Double.NEGATIVE_INFINITY;


	private final double mAltitude;
	private final float mAccuracy;
	private final double mLatitude;
	private final double mLongitude;
	private final String mSource;
	/**
	 * Filled on the first hashCode call. All other fields are final, so the cached value stays
	 * valid.
	 */
	private Integer mHashCode;

	// Used to validate latitude and longitude values:
	private static final double LATITUDE_MAX = 90.0;
	private static final double LATITUDE_MIN = -LATITUDE_MAX;
	private static final double LONGITUDE_MAX = 180.0;
	private static final double LONGITUDE_MIN = -LONGITUDE_MAX;

	public GeoUri(GeoUri existing) {
		mLatitude = existing.getLatitude();
		mLongitude = existing.getLongitude();
		mAccuracy = existing.getAccuracy();
		mAltitude = existing.getAltitude();
		mSource = existing.getSource();
	}

	/**
	 * Copies a point with a new accuracy. Unlike the numeric constructor, this accuracy is not
	 * range-checked.
	 */
	public GeoUri(GeoUri existing, float accuracy) {
		mLatitude = existing.getLatitude();
		mLongitude = existing.getLongitude();
		mAccuracy = accuracy;
		mAltitude = existing.getAltitude();
		mSource = existing.getSource();
	}

	public GeoUri(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		// Location's own flags decide whether the unknown sentinels are used.
		if(location.hasAccuracy()) mAccuracy = location.getAccuracy();
		else mAccuracy = ACCURACY_UNKNOWN;
		if(location.hasAltitude()) mAltitude = location.getAltitude();
		else mAltitude = ALTITUDE_UNKNOWN;
		mSource = location.getProvider();
	}

	/**
	 * Bounds are inclusive: latitude from -90 to 90, longitude from -180 to 180. Accuracy must be
	 * positive or ACCURACY_UNKNOWN, so 0 is rejected. Altitude starts unknown and source null.
	 */
	public GeoUri(double latitude, double longitude, float accuracy) {
		if(latitude > LATITUDE_MAX) {
			throw new IllegalArgumentException("Latitude must be between " +
					LATITUDE_MIN + " and " + LATITUDE_MAX + " but was " + latitude);
		}
		if(latitude < LATITUDE_MIN) {
			throw new IllegalArgumentException("Latitude must be between " +
					LATITUDE_MIN + " and " + LATITUDE_MAX + " but was " + latitude);
		}

		if(longitude > LONGITUDE_MAX) {
			throw new IllegalArgumentException("Longitude must be between " +
					LONGITUDE_MAX + " and " + LONGITUDE_MIN + " but was " + longitude);
		}
		if(longitude < LONGITUDE_MIN) {
			throw new IllegalArgumentException("Longitude must be between " +
					LONGITUDE_MAX + " and " + LONGITUDE_MIN + " but was " + longitude);
		}

		if(accuracy != ACCURACY_UNKNOWN && accuracy <= 0) {
			throw new IllegalArgumentException("Accuracy must be either " +
				"ACCURACY_UNKNOWN or a positive value, received " + accuracy);
		}

		mLatitude = latitude;
		mLongitude = longitude;
		mAccuracy = accuracy;
		mAltitude = ALTITUDE_UNKNOWN;
		mSource = null;
	}

	/**
	 * Example: "geo:37.5,-122.1,10.0;u=25.0;source=gps" gives latitude 37.5, longitude -122.1,
	 * altitude 10.0, accuracy 25.0 and source "gps". Coordinate ranges are not checked here.
	 */
	public GeoUri(String geoUri) throws ParseException {
		if(geoUri == null) throw new ParseException("Cannot parse a null String", -1);
		// We'll parse the string progressively:
		int startIndex;
		int endIndex;

		// Throw away the scheme if one is found:
		startIndex = geoUri.indexOf(SCHEME);
		if(startIndex == -1) {
			startIndex = 0;
		} else {
			startIndex += SCHEME.length();
		}

		endIndex = geoUri.indexOf(';');
		if(endIndex == -1) {
			endIndex = geoUri.length();
		}

		String latLongString = geoUri.substring(startIndex, endIndex);
		String[] latLongAlt = latLongString.split(",");
		if(latLongAlt.length < 2) {
			throw new ParseException("Failed to find lat and long in String: " +
					geoUri, startIndex);
		}
		try {
			mLatitude = Double.parseDouble(latLongAlt[0]);
			mLongitude = Double.parseDouble(latLongAlt[1]);
			if(latLongAlt.length > 2) {
				mAltitude = Double.parseDouble(latLongAlt[2]);
			} else {
				mAltitude = ALTITUDE_UNKNOWN;
			}
		} catch(NumberFormatException e) {
			throw new ParseException("Failed to parse lat or long from " +
					latLongString, 0);
		}

		// With no ';' there are no optional sections to read.
		if(geoUri.length() <= endIndex) {
			mAccuracy = ACCURACY_UNKNOWN;
			mSource = null;
			return;
		}

		// Look for an accuracy value in the next section:
		startIndex = geoUri.indexOf(ACCURACY, endIndex);
		if(startIndex == -1) {
			// This part is optional:
			mAccuracy = (float)ACCURACY_UNKNOWN;
		} else {
			// Read accuracy, the end of this section may be missing:
			startIndex += ACCURACY.length();
			endIndex = geoUri.indexOf(';', startIndex);

			String accuracyString;
			if(endIndex == -1) {
				accuracyString = geoUri.substring(startIndex);
			} else {
				accuracyString = geoUri.substring(startIndex, endIndex);
			}

			float accuracy;
			try {
				accuracy = Float.parseFloat(accuracyString);
			} catch(NumberFormatException e) {
				accuracy = ACCURACY_UNKNOWN;
			}
			mAccuracy = accuracy;
		}

		// Read the source, if it exists:
		startIndex = geoUri.indexOf(SOURCE, endIndex);
		if(startIndex == -1) {
			mSource = null; // No source present, don't worry about it
		} else {
			startIndex += SOURCE.length();
			// An empty value gives null: "source=" yields no source.
			if(startIndex >= geoUri.length()) {
				mSource = null; // Source is empty
			} else {
				endIndex = geoUri.indexOf(';', startIndex);
				if(endIndex == -1) {
					mSource = geoUri.substring(startIndex);
				} else {
					mSource = geoUri.substring(startIndex, endIndex);
				}
			}
		}
	}

    /* ---------- Android APIs ---------- */
    @SuppressWarnings("unused")// This method is used when creating Parcelable classes.
    public static final Parcelable.Creator<GeoUri> CREATOR
	        = new Parcelable.Creator<GeoUri>() {
        public GeoUri createFromParcel(Parcel in) {
            try {
	            // Reads back the full form written by writeToParcel. A parse failure returns null.
	            return new GeoUri(in.readString());
            } catch(ParseException ex) {
	            // Shouldn't happen since we wrote the string ourself
	            return null;
            }
        }

        public GeoUri[] newArray(int size) {
            return new GeoUri[size];
        }
    };

	@Override
	public int describeContents() {
		// Nothing special to describe.
		return 0;
	}

	@Override
	public boolean equals(Object object) {
		if(object == this) return true;
		if(object instanceof GeoUri) {
			GeoUri another = (GeoUri) object;
			// A null source and an empty source count as equal. Numbers are compared exactly with
			// ==.
			boolean thisHasSource = !TextUtils.isEmpty(mSource);
			boolean thatHasSource = !TextUtils.isEmpty(another.mSource);

			if(thisHasSource != thatHasSource) {
				// One GeoUri has a source and the other doesn't
				return false;
			}
			if(thisHasSource && !mSource.equals(another.mSource)) {
				// Both have sources, but not the same one
				return false;
			}

			return another.mAccuracy == mAccuracy
					&& another.mAltitude == mAltitude
					&& another.mLatitude == mLatitude
					&& another.mLongitude == mLongitude;
		}

		return false;
	}

	/** Returns true if {@link #getAccuracy} is not ACCURACY_UNKNOWN. */
	@SuppressWarnings("unused")
	public boolean hasAccuracy() {
		return mAccuracy != ACCURACY_UNKNOWN;
	}

	/**
	 * Returns the accuracy of this location in meters
	 */
	public float getAccuracy() {
		return mAccuracy;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * Returns latitude value in integer micro degrees
	 */
	@SuppressWarnings("unused")
	public int getLatitudeMicro() {
		// Truncates toward zero. Example: 37.5 gives 37500000.
		return (int) (mLatitude * 1E6);
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Returns longitude value in integer micro degrees
	 */
	@SuppressWarnings("unused")
	public int getLongitudeMicro() {
		return (int) (mLongitude * 1E6);
	}

	public String getSource() {
		return mSource;
	}

	@Override
	public int hashCode() {
		if(mHashCode != null) return mHashCode;

		int result = 951;
		result = 31 * result + Double.valueOf(mLatitude).hashCode();
		result = 31 * result + Double.valueOf(mLongitude).hashCode();
		if(mAltitude != Double.NaN) {
			result = 31 * result + Double.valueOf(mAltitude).hashCode();
		}
		// An unknown accuracy is left out of the hash.
		if(mAccuracy != ACCURACY_UNKNOWN) {
			result = 31 * result + Float.valueOf(mAccuracy).hashCode();
		}
		if(!TextUtils.isEmpty(mSource)) {
			result = 31 * result + mSource.hashCode();
		}

		mHashCode = result;
		return mHashCode;
	}

	public double[] toCoords() {
		return new double[] { mLatitude, mLongitude };
	}

	/**
	 * This method creates a new {@link Location} object, and will NEVER return null.
	 * This avoids having to test for null whenever calling this method.
	 *
	 * @return a Location object describing the state of this object
	 */
	public Location toLocation() {
		// The location will have the "source" GeoUri tag as its provider
		Location location = new Location(mSource);
		location.setLatitude(mLatitude);
		location.setLongitude(mLongitude);
		if(mAccuracy != ACCURACY_UNKNOWN) {
			location.setAccuracy(mAccuracy);
		}
		if(mAltitude != ALTITUDE_UNKNOWN) {
			location.setAltitude(mAltitude);
		}
		return location;
	}

	/** Returns a long, fully-detailed GeoUri String */
	@Override
	public String toString() {
		return toString(false, null);
	}

    /**
     * Appends "tz=" with the ID of the default time zone. The parsing constructor ignores that
     * field.
     */
    public String toStringComplete(Context context) {
        return toString(false, context);
    }

	/** Returns a short GeoUri String with the "geo:" scheme, latitude and longitude only */
	@SuppressWarnings("unused")
	public String toStringShort() {
		return toString(true, null);
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes the full form without "tz", which CREATOR parses back.
		dest.writeString(toString());
	}


	private String toString(boolean shortGeoUri, Context context) {
		final StringBuilder geoUri = new StringBuilder();

		// Order is scheme, latitude, longitude, altitude, "u=", "source=", "tz=". Example:
		// "geo:37.5,-122.1;u=25.0".
		geoUri.append(SCHEME)
				.append(mLatitude)
				.append(',')
				.append(mLongitude);

		if (!shortGeoUri) {
			if (mAltitude != ALTITUDE_UNKNOWN) {
				geoUri.append(',').append(mAltitude);
			}
			if (mAccuracy != ACCURACY_UNKNOWN) {
				geoUri.append(';').append(ACCURACY).append(mAccuracy);
			}
			if (mSource != null) {
				geoUri.append(";").append(SOURCE).append(mSource);
			}
		}

		if(context != null) {
            // Append the "tz" field (Time Zone ID):
            final Configuration config = context.getResources().getConfiguration();
            final Calendar cal = Calendar.getInstance(config.locale);
            final TimeZone tz = cal.getTimeZone();
            String timezoneName = tz.getID();
            geoUri.append(';').append(TIMEZONE).append(timezoneName);
        }

		return geoUri.toString();
	}


	public static class GeoUriComparator implements Comparator<GeoUri> {
		private final GeoUri mOrigin;
		/**
		 * Reused across calls to avoid allocating per comparison. This means one comparator must
		 * not be used by several threads at once.
		 */
		private final float[] mReusedArray = new float[1];


		public GeoUriComparator(GeoUri pointOfOrigin) {
			mOrigin = pointOfOrigin;
		}


		@Override
		public int compare(GeoUri lhs, GeoUri rhs) {
			Location.distanceBetween(mOrigin.mLatitude, mOrigin.mLongitude, lhs.mLatitude, lhs.mLongitude, mReusedArray);
			float distance = mReusedArray[0];

			Location.distanceBetween(mOrigin.mLatitude, mOrigin.mLongitude, rhs.mLatitude, rhs.mLongitude, mReusedArray);
			float otherDistance = mReusedArray[0];

			// Points nearer to the origin sort first. Equal distances compare as 0.
			if(distance < otherDistance) return -1;
			else if(distance == otherDistance) return 0;
			return 1;
		}
	}
}
