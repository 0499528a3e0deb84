package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trait learned about the user, with its description and explanation.
 */
public class Trait extends JsonParcelableWithName {

  private final String mExplanation;
  private final String mDescription;

  /**
   * Both explanation and description are required; getString throws JSONException when either is
   * missing.
   */
  public Trait(JSONObject json) throws JSONException {
    super(json);
    mExplanation = json.getString("explanation");
    mDescription = json.getString("description");
  }

  /**
   * Returns the explanation of the Trait.
   * @return The explanation of the Trait.
   */
  public String getExplanation() {
    return mExplanation;
  }

  /**
   * Returns the Description of the Trait.
   * @return The Description of the Trait.
   */
  public String getDescription() {
    return mDescription;
  }

  public static final Parcelable.Creator<Trait> CREATOR = new Parcelable.Creator<Trait>() {
    @Override
    public Trait createFromParcel(Parcel source) {
      try {
        // Invalid JSON surfaces as IllegalArgumentException, since createFromParcel cannot throw a
        // checked exception.
        return new Trait(getJsonObjectFromParcel(source));
      } catch (JSONException e) {
        throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
      }
    }

    @Override
    public Trait[] newArray(int size) {
      return new Trait[size];
    }
  };

}
