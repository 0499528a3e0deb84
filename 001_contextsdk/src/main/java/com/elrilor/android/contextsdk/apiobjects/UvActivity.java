package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the information about the UV activity received from the server, with the
 * UV index and whether there is a UV alert.
 */
public class UvActivity extends BaseActivity {

  /**
   * The UV index used when the server did not specify one.
   */
  public static final int UNKNOWN_UV_INDEX = -1;

  private final boolean mUvAlert;
  private final int mUvIndex;

  public UvActivity(JSONObject json) throws JSONException {
    super(json);
    // A missing or non-boolean "uvAlert" reads as false.
    mUvAlert = json.optBoolean("uvAlert", false);
    // A missing index becomes UNKNOWN_UV_INDEX. A fractional value is truncated toward zero by
    // optInt.
    mUvIndex = json.optInt("uvIndex", UNKNOWN_UV_INDEX);
  }

  /**
   * Returns the UV index in the UV Activity, or the UNKNOWN_UV_INDEX (-1) if there is no
   * index specified from the server.
   *
   * @return The UV index in this activity, or UNKNOWN_UV_INDEX if there is no index in
   *         this activity according to the server.
   */
  public int getUvIndex() {
    return mUvIndex;
  }

  /**
   * Returns whether the server flagged a UV alert for this activity.
   *
   * @return If the UV index in the activity is notable according to the server.
   */
  public boolean hasUvAlert() {
    return mUvAlert;
  }

  /**
   * The creator.
   */
  public static final Parcelable.Creator<UvActivity> CREATOR = new Parcelable.Creator<UvActivity>() {
    @Override
    public UvActivity createFromParcel(Parcel source) {
      try {
        // A parse failure becomes IllegalArgumentException, with the JSONException as its cause.
        return new UvActivity(getJsonObjectFromParcel(source));
      } catch (JSONException e) {
        throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
      }
    }

    @Override
    public UvActivity[] newArray(int size) {
      return new UvActivity[size];
    }
  };

}
