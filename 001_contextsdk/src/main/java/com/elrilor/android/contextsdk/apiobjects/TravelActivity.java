package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the information about the transit activity received from the server.
 */
public class TravelActivity extends BaseActivity {

  private final double mDistanceInMeters;
  private final double mSpeedMetersPerSecond;

  public TravelActivity(JSONObject json) throws JSONException {
    super(json);
    // Missing or non-numeric values become 0.0, so a zero cannot be told apart from an absent
    // field.
    mDistanceInMeters = json.optDouble("distanceInMeters", 0.0);
    mSpeedMetersPerSecond = json.optDouble("speedMetersPerSecond", 0.0);
  }

  /**
   * Returns the distance traveled in the transit activity, in meters.
   *
   * @return The distance in the transit activity, in meters.
   */
  public double getDistanceInMeters() {
    return mDistanceInMeters;
  }

  /**
   * Returns the speed traveled in TravelActivity, in meters per second.
   *
   * @return The speed traveled in TravelActivity, in meters per second.
   */
  public double getSpeedMetersPerSecond() {
    return mSpeedMetersPerSecond;
  }

  /**
   * The creator.
   */
  public static final Parcelable.Creator<TravelActivity> CREATOR = new Parcelable.Creator<TravelActivity>() {
    @Override
    public TravelActivity createFromParcel(Parcel source) {
      try {
        // A parse failure becomes IllegalArgumentException, with the JSONException as its cause.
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

}
