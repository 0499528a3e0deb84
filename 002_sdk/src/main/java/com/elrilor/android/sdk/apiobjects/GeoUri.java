package com.elrilor.android.sdk.apiobjects;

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
 * A class to represent a location defined by latitude and longitude (and
 * optionally, the accuracy of that latitude and longitude).
 */
public class GeoUri implements Parcelable {
    /**
     * The string parser also stores this value for a missing or unparsable u= parameter. -1
     * compares equal whether held as a float or a long.
     */
    public static final long ACCURACY_UNKNOWN = -1;

    /**
     * Stored when altitude is absent. toString then omits it, so the value survives a round trip
     * through the string form.
     */
    public static final double ALTITUDE_UNKNOWN = Double.NEGATIVE_INFINITY;

    private static final String SCHEME = "geo:";
    private static final String ACCURACY = "u=";
    private static final String TIMEZONE = "tz=";
    private static final String SOURCE = "source=";

    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;
    private final double mAltitude;
    private final String mSource;
    /**
     * Cached on first use. It stays valid for the object's life because every hashed field is
     * final.
     */
    private Integer mHashCode;

    /**
     * Create a GeoUri containing latitude, longitude and accuracy.
     */
    public GeoUri(double latitude, double longitude, float accuracy) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mAltitude = ALTITUDE_UNKNOWN;
        mSource = null;
    }

    public GeoUri(GeoUri geoUri) {
        mLatitude = geoUri.getLatitude();
        mLongitude = geoUri.getLongitude();
        mAccuracy = geoUri.getAccuracy();
        mAltitude = geoUri.getAltitude();
        mSource = geoUri.getSource();
    }

    /**
     * Copies everything from geoUri but replaces its accuracy.
     */
    public GeoUri(GeoUri geoUri, float accuracy) {
        mLatitude = geoUri.getLatitude();
        mLongitude = geoUri.getLongitude();
        mAccuracy = accuracy;
        mAltitude = geoUri.getAltitude();
        mSource = geoUri.getSource();
    }

    /**
     * Create a GeoUri from a Location object.
     *
     * @param location a Location object that has been initialized
     */
    public GeoUri(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // Missing accuracy or altitude on the Location maps to the unknown sentinels, so toString
        // leaves them out.
        if(location.hasAccuracy())
        {
            mAccuracy = location.getAccuracy();
        }else{
            mAccuracy = ACCURACY_UNKNOWN;
        }
        if(location.hasAltitude())
        {
            mAltitude = location.getAltitude();
        }else{
            mAltitude = ALTITUDE_UNKNOWN;
        }
        mSource = location.getProvider();
    }


    /**
     * Create a GeoUri from a string that might be formatted according to RFC5870.
     *
     * @param geoUriString geo URI in the format described by RFC5870
     * @throws java.text.ParseException
     */
    public GeoUri(String geoUriString) throws ParseException {
        // Example: "geo:37.5,-122.1,10;u=35;source=gps" gives latitude 37.5, longitude -122.1,
        // altitude 10, accuracy 35 and source "gps". The geo: prefix is optional, and a tz=
        // parameter is ignored.
        if (geoUriString == null) {
            throw new ParseException("Cannot parse a null String", -1);
        }

        int startIdx = geoUriString.indexOf(SCHEME);
        if (startIdx == -1) {
            startIdx = 0;
        } else {
            startIdx += SCHEME.length();
        }

        // The coordinates run up to the first ';', or to the end when there are no parameters.
        int endIdx = geoUriString.indexOf(';');
        if (endIdx == -1) {
            endIdx = geoUriString.length();
        }

        String latLongStr = geoUriString.substring(startIdx, endIdx);
        String[] latLongArray = latLongStr.split(",");
        // Fewer than two comma-separated values throws. A third value is taken as altitude, and
        // any further ones are ignored.
        if (latLongArray.length < 2) {
            throw new ParseException("Failed to find lat and long in String: " + geoUriString,
                    startIdx);
        }
        try {
            mLatitude = Double.parseDouble(latLongArray[0]);
            mLongitude = Double.parseDouble(latLongArray[1]);
            if (latLongArray.length > 2) {
                mAltitude = Double.parseDouble(latLongArray[2]);
            } else {
                mAltitude = ALTITUDE_UNKNOWN;
            }
        } catch (NumberFormatException e) {
            throw new ParseException("Failed to parse lat or long from " + latLongStr, 0);
        }

        // With no parameters, accuracy and source are unknown.
        if (geoUriString.length() <= endIdx) {
            mAccuracy = -1;
            mSource = null;
            return;
        }

        // Parameters are searched from the end of the coordinates onward.
        startIdx = geoUriString.indexOf(ACCURACY, endIdx);
        if (startIdx == -1) {
            mAccuracy = -1;
        } else {
            startIdx += ACCURACY.length();
            endIdx = geoUriString.indexOf(';', startIdx);
            String uStr;
            if(endIdx == -1) {
                uStr = geoUriString.substring(startIdx);
            } else {
                uStr = geoUriString.substring(startIdx, endIdx);
            }
            float u;
            // An unparsable u= value becomes unknown instead of failing the whole parse.
            try {
                u = Float.parseFloat(uStr);
            } catch (NumberFormatException e) {
                // invalid accuracy
                u = -1;
            }
            mAccuracy = u;
        }

        startIdx = geoUriString.indexOf(SOURCE, endIdx);
        if (startIdx == -1) {
            mSource = null;
        } else {
            startIdx += SOURCE.length();
            if (startIdx >= geoUriString.length()) {
                //the index set puts it beyond the length of the string. Must be a bad uri (no
                //source set but with source= tag)
                mSource = null;
            } else {
                endIdx = geoUriString.indexOf(';', startIdx);
                if(endIdx == -1) {
                    mSource = geoUriString.substring(startIdx);
                } else {
                    mSource = geoUriString.substring(startIdx, endIdx);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // Nothing here is parcelable
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if (obj instanceof GeoUri) {
            GeoUri geoUri = (GeoUri) obj;
            // A null source and an empty source are treated alike.
            boolean hasSource = !TextUtils.isEmpty(mSource);
            boolean locHasSource = !TextUtils.isEmpty(geoUri.mSource);
            if(hasSource != locHasSource) {
                return false;
            }
            if(hasSource && !mSource.equals(geoUri.mSource)) {
                return false;
            }
            // The comparison is exact: points that differ by the smallest amount in any
            // coordinate, accuracy or altitude are unequal.
            if (geoUri.mAccuracy == mAccuracy &&
                    geoUri.mAltitude == mAltitude &&
                    geoUri.mLatitude == mLatitude &&
                    geoUri.mLongitude == mLongitude) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAccuracy(){
        return (mAccuracy != ACCURACY_UNKNOWN);
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public int getLatitudeMicro() {
        // Truncates toward zero: 37.1234567 gives 37123456.
        return (int) (mLatitude * 1E6);
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLongitudeMicro() {
        return (int) (mLongitude * 1E6);
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public int hashCode() {
        if(mHashCode != null) {
            return mHashCode;
        }
        int result = 951;
        result = 31 * result + Double.valueOf(mLatitude).hashCode();
        result = 31 * result + Double.valueOf(mLongitude).hashCode();
        if(mAltitude != Double.NaN) {
            result = 31 * result + Double.valueOf(mAltitude).hashCode();
        }
        if(mAccuracy != ACCURACY_UNKNOWN) {
            result = 31 * result + Float.valueOf(mAccuracy).hashCode();
        }
        if(!TextUtils.isEmpty(mSource)) {
            result = 31 * result + mSource.hashCode();
        }

        mHashCode = result;
        return mHashCode;
    }

    /**
     * Some callers might like to use coordinates as a double[]. We use
     * latitude and then longitude because that's the ordering in the
     * RFC5870 specification.
     *
     * @return latitude, longitude
     */
    public double[] toCoords() {
        return new double[]{mLatitude, mLongitude};
    }

    public Location toLocation() {
        // The source, which may be null, becomes the provider. Unknown accuracy and altitude are
        // left unset on the Location.
        Location loc = new Location(mSource);
        loc.setLatitude(mLatitude);
        loc.setLongitude(mLongitude);
        if(mAccuracy != ACCURACY_UNKNOWN) {
            loc.setAccuracy(mAccuracy);
        }
        if(mAltitude != ALTITUDE_UNKNOWN) {
            loc.setAltitude(mAltitude);
        }
        return loc;
    }

    /**
     * Convert this geo:uri to a string formatted according to RFC5870.
     * <p>The following format is used: <code>geo:X,Y,Z;u=U;source=your-source</code>
     * The altitude, accuracy and source are omitted when unknown</p>
     *
     * @see #toStringShort() #toStringShort() for a shorter string formatted
     *      according to RFC5870.
     */
    @Override
    public String toString() {
        return toString(false, null);
    }

    /**
     * Convert this geo:uri to a string that also includes the timezone of the context's locale.
     *
     * @return The string of the geo:URI complete with the timezone
     */
    public String toStringComplete(final Context context) {
        return toString(false, context);
    }

    /**
     * Convert this geo:uri to a string formatted according to RFC5870. It
     * differs from {@link #toString()} in that only the latitude and longitude
     * will be included in the output.
     * <p>The following format is used: <code>geo:X,Y</code></p>
     *
     * @see #toString()
     */
    public String toStringShort() {
        return toString(true, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Round-trips through the string form. createFromParcel returns null if the string fails
        // to parse.
        dest.writeString(toString());
    }

    public static final Creator<GeoUri> CREATOR = new Creator<GeoUri>() {
        @Override
        public GeoUri createFromParcel(Parcel source) {
            try {
                return new GeoUri(source.readString());
            } catch (ParseException e) {
                // shouldn't happen
                return null;
            }
        }

        @Override
        public GeoUri[] newArray(int size) {
            return new GeoUri[size];
        }
    };

    /**
     * Compare to GeoUris based on their distance to the argument passed to the
     * constructor.
     * <p class="note">Note: this comparator imposes orderings that are
     * inconsistent with equals.</p>
     */
    public static class GeoUriComparator implements Comparator<GeoUri> {
        private final GeoUri mOrigin;
        /**
         * Scratch buffer shared by both distanceBetween calls, so one comparator must not be used
         * by several threads at once.
         */
        private final float[] mReusedArray = new float[1];

        /**
         * Compare two GeoUris by distance to {@code pointOfOrigin}.
         *
         * @param pointOfOrigin we will find the GeoUri closest to this
         */
        public GeoUriComparator(GeoUri pointOfOrigin) {
            mOrigin = pointOfOrigin;
        }

        @Override
        public int compare(GeoUri lhs, GeoUri rhs) {
            // Distances are in meters from the origin. Two different points at the same distance
            // compare as 0.
            Location.distanceBetween(mOrigin.mLatitude, mOrigin.mLongitude, lhs.mLatitude,
                    lhs.mLongitude, mReusedArray);
            float lhsDistance = mReusedArray[0];
            Location.distanceBetween(mOrigin.mLatitude, mOrigin.mLongitude, rhs.mLatitude,
                    rhs.mLongitude, mReusedArray);
            float rhsDistance = mReusedArray[0];

            if (lhsDistance < rhsDistance) {
                return -1;
            } else if (lhsDistance == rhsDistance) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private String toString(boolean shortString, Context context) {
        StringBuilder sb = new StringBuilder();
        // Example: latitude 37.5 and longitude -122.1 with nothing else known give
        // "geo:37.5,-122.1".
        sb.append(SCHEME).append(mLatitude).append(',').append(mLongitude);
        if(!shortString) {
            if (mAltitude != ALTITUDE_UNKNOWN) {
                sb.append(',').append(mAltitude);
            }
            if (mAccuracy != ACCURACY_UNKNOWN) {
                sb.append(';').append(ACCURACY).append(mAccuracy);
            }
            if (mSource != null) {
                sb.append(";").append(SOURCE).append(mSource);
            }
        }
        if(context != null) {
            // Calendar.getInstance uses the default time zone; the locale only picks the calendar.
            // So tz is the device's zone.
            Configuration configuration = context.getResources().getConfiguration();
            Calendar cal = Calendar.getInstance(configuration.locale);
            TimeZone tz = cal.getTimeZone();
            String tzString = tz.getID();
            sb.append(';').append(TIMEZONE).append(tzString);
        }
        return sb.toString();
    }
}
