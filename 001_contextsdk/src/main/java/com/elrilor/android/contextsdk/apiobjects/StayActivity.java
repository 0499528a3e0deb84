package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrilor.android.contextsdk.AroContextualSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the details of a Stay Activity, which links to the Place where the user stayed.
 */
public class StayActivity extends BaseActivity {

  /**
   * The Builder is used to create a StayActivity. As this is a builder, its methods are
   * chainable, but the place is required when it is created.
   */
  public static class Builder extends BaseActivity.Builder {

    final AroContextualSdk mAroContextualSdk;
    Place mBuilderPlace;

    /**
     * setType enforces the stay type, and setPlace throws on a null place.
     */
    public Builder(AroContextualSdk aroContextualSdk, Place place) {
      mAroContextualSdk = aroContextualSdk;
      setType(ActivityType.STAY.getTypeKey());
      setPlace(place);
    }

    public Builder(AroContextualSdk aroContextualSdk, String id, long startTimeMillis,
        Place place) {
      // A null place throws NullPointerException here, at place.getName(), before setPlace's own
      // check.
      super(id, place.getName(), startTimeMillis, ActivityType.STAY.getTypeKey());
      mAroContextualSdk = aroContextualSdk;
      setPlace(place);
    }

    @Override
    public StayActivity build() throws JSONException {
      return new StayActivity(buildJson());
    }

    /**
     * Appends the place link to any links the base class already built.
     */
    @Override
    public JSONObject buildJson() {
      JSONObject json = super.buildJson();
      JSONArray links = json.optJSONArray("links");
      if (links == null) {
        links = new JSONArray();
      }
      JSONObject link = new JSONObject();
      // If a put fails, the JSON has no place link. build() then throws, because the StayActivity
      // constructor requires one.
      try {
        link.put("rel", "place");
        link.put("href", mAroContextualSdk.getObjectUrl("/v1/places", mBuilderPlace.getId()));
        links.put(link);
        json.put("links", links);
      } catch (JSONException e) {
      }
      return json;
    }

    /**
     * Sets the place of the stay activity, which is required. The place's name is
     * used as the description.
     *
     * @param place
     * @throws NullPointerException If the place is null
     */
    public StayActivity.Builder setPlace(Place place) {
      if (place == null) {
        throw new NullPointerException("Place is required; null was passed");
      }
      mBuilderPlace = place;
      mBuilderDescription = place.getName();
      return this;
    }

    @Override
    public BaseActivity.Builder setType(String type) {
      // Any other type is rejected, including the call from the first constructor.
      if (!ActivityType.STAY.getTypeKey().equals(type)) {
        throw new IllegalArgumentException(
            "Cannot set a StayActivityBuilder to a non stay type: " + type);
      }
      return super.setType(type);
    }

  }

  private String mPlaceId;
  private Place mPlace;

  /**
   * The first "place" link with a non-empty ID is used. A link missing "rel" or "href" throws
   * JSONException from getString.
   */
  public StayActivity(JSONObject json) throws JSONException {
    super(json);
    String placeId = null;
    final JSONArray links = getLinks();
    if (links != null && links.length() > 0) {
      final int N = links.length();
      for (int i = 0; i < N; ++i) {
        final JSONObject link = links.getJSONObject(i);
        final String rel = link.getString("rel");
        if (rel.equals("place")) {
          String id = null;
          if (!TextUtils.isEmpty(id = ApiObjectLink.getIdFromHref(link.getString("href")))) {
            placeId = id;
            break;
          }
        }
      }
    }
    // A stay without a place ID is rejected, so mPlaceId is never empty after construction.
    if (TextUtils.isEmpty(placeId)) {
      throw new JSONException("Required place ID was not found for StayActivity: " + json.toString());
    }
    mPlaceId = placeId;
  }

  /**
   * Returns the ID of the Place visited in this Stay Activity.
   *
   * @return The ID of the place visited in this Stay.
   */
  public synchronized String getPlaceId() {
    return mPlaceId;
  }

  /**
   * Sets the Place ID of stay associated with this activity and updates the place link.
   */
  public synchronized void setPlaceId(String placeId) {
    if (placeId == null) {
      throw new NullPointerException("Cannot set a StayActivity's place ID to null");
    }
    // Same ID: nothing changes, neither the cached place nor the links.
    if (mPlaceId.equals(placeId)) {
      return;
    }
    mPlaceId = placeId;
    // A cached Place is kept only while its ID still matches.
    if (mPlace != null) {
      if (!mPlace.getId().equals(placeId)) {
        // The place object no longer matches the place ID.
        mPlace = null;
      }
    }
    final JSONArray links = getLinks();
    if (links != null && links.length() > 0) {
      final int N = links.length();
      for (int i = 0; i < N; ++i) {
        try {
          final JSONObject link = links.getJSONObject(i);
          final String rel = link.getString("rel");
          if (rel.equals("place")) {
            String id = null;
            if (!TextUtils.isEmpty(id = ApiObjectLink.getIdFromHref(link.getString("href")))) {
              final String fullId = link.getString("href");
              // Only the last occurrence of the old ID in the href is swapped. Only the first place
              // link with an ID is rewritten.
              final int idStart = fullId.lastIndexOf(id);
              link.put("href", fullId.substring(0, idStart) + placeId
                  + fullId.substring(idStart + id.length()));
              return;
            }
          }
        } catch (JSONException e) {
          // A malformed link is reported and the scan moves on to the next link.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the Place object or null if the place was not set for this object.
   */
  public synchronized Place getPlace() {
    return mPlace;
  }

  /**
   * Sets the place object and the place ID in this object, discarding the previous
   * place object, if any.
   *
   * @param place
   */
  public synchronized void setPlace(Place place) {
    // mPlace is set before setPlaceId, so its ID check keeps the new place. A null place throws
    // after mPlace has already been cleared.
    mPlace = place;
    setPlaceId(place.getId());
  }

  /**
   * Parcelable creator, which must parcel the JSON (that created the StayActivity) as a String
   */
  public static final Parcelable.Creator<StayActivity> CREATOR = new Parcelable.Creator<StayActivity>() {
    @Override
    public StayActivity createFromParcel(Parcel source) {
      try {
        // Only the JSON is restored, and the constructor never sets mPlace, so getPlace() returns
        // null after unparceling.
        return new StayActivity(getJsonObjectFromParcel(source));
      } catch (JSONException e) {
        throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
      }
    }

    @Override
    public StayActivity[] newArray(int size) {
      return new StayActivity[size];
    }
  };

}
