package com.elrilor.android.sdk.apiobjects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.Utils;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Place is a location that has been identified as a point of
 * interest for the user.
 */
public class Place extends JsonParcelableWithName {
	private static final String TAG = "Place";
	
	private final String mAlias;
	private final Address mAddress;
	private final String [] mBusinessHours;
	private final String mCreated;
	private final String mLastVisited;
	private final String mPhone;
	private final double mRadiusInMeters;
	private final double mRating;
	private final int mRecentMinutes;
	private final int mRecentStays;
	private final String [] mRoles;
	private final int mTotalMinutes;
	private final int mTotalStays;
	private final GeoUri mLocation;
	private final Uri mUrl;
	private final boolean mIsPublic;
	private long mFavoritedAt;
	private final Set<String> mCategoryIds = new HashSet<String>();
	private final String mPrimaryCategoryId;
	
	private static final long NOT_FAVORITED = -1; 
	
	/**
	 * Reads a Place from its JSON form. Only location is required and must hold a parseable geo
	 * string. Every other key is optional and falls back to null, zero, true or NaN as noted
	 * below. One malformed entry in the links array fails the whole constructor.
	 */
	public Place(JSONObject json) throws JSONException {
		super(json);
		if (json.has("address")) mAddress = new Address(json.getJSONObject("address"));
		else mAddress = null;
		mAlias = Utils.getStringOrNull("alias", json);
		mBusinessHours = parseStringArray(json.optJSONArray("businessHours"));
		mCreated = Utils.getStringOrNull("created", json);
		// isNull is true both for a missing key and for an explicit JSON null, so either one means
		// not favorited.
		if (json.isNull("favoritedAt")) {
			mFavoritedAt = NOT_FAVORITED; 
		} else {
			String datetime = json.optString("favoritedAt", null);
			// An empty string or a date that cannot be parsed counts as not favorited rather than
			// failing the whole Place. The bad value is only logged.
			if (TextUtils.isEmpty(datetime)) {
				mFavoritedAt = NOT_FAVORITED;
			} else {
				try {
					mFavoritedAt = Utils.getTimestampFromDateTime(datetime);
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "Invalid datetime for favoritedAt: " + datetime);
					mFavoritedAt = NOT_FAVORITED;
				}
			}
		}
		mLastVisited = Utils.getStringOrNull("lastVisited", json);
		try {
			// getString throws when location is absent. A GeoUri parse failure is rethrown as
			// JSONException, so callers handle one checked exception type.
			mLocation = new GeoUri(json.getString("location"));
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
		mPhone = Utils.getStringOrNull("phone", json);
		// A Place without the public key counts as public, so needsAddressLookup returns false for
		// it.
		mIsPublic = json.optBoolean("public", true);
		// optDouble without a default yields NaN for a missing key, so radius and rating read NaN,
		// not zero, when absent. The Builder leaves both out unless they are above zero.
		mRadiusInMeters = json.optDouble("radiusInMeters");
		mRating = json.optDouble("rating");
		// Missing counters read as zero, which also keeps isFrequent false.
		mRecentMinutes = json.optInt("recentMinutes", 0);
		mRecentStays = json.optInt("recentStays", 0);
		mRoles = parseStringArray(json.optJSONArray("roles"));
		mTotalMinutes = json.optInt("totalMinutes", 0);
		mTotalStays = json.optInt("totalStays", 0);
		// optString returns an empty string for a missing key, so mUrl is a parsed empty Uri
		// rather than null.
		mUrl = Uri.parse(json.optString("webURL"));
		
		// Only primaryCategory and category links are collected; other rels are skipped. The
		// primary category is also added to mCategoryIds, so the set always contains it, and
		// duplicate IDs collapse. If several primaryCategory links appear, the last one wins.
		String primaryCategoryId = null;
		JSONArray links = getLinks();
		if (links != null) {
			int N = links.length();
			for (int i = 0; i<N; i++) {
				// A link lacking rel, or a matching link lacking href, throws JSONException out of
				// the constructor.
				JSONObject link = links.getJSONObject(i);
				String relName = link.getString("rel");
				if ("primaryCategory".equals(relName)) {
					String href = link.getString("href");
					String id = ApiObjectLink.getIdFromHref(href);
					primaryCategoryId = id;
					mCategoryIds.add(id);
				} else if ("category".equals(relName)) {
					String href = link.getString("href");
					String id = ApiObjectLink.getIdFromHref(href);
					mCategoryIds.add(id);
				}
			}
		}
		mPrimaryCategoryId = primaryCategoryId;
	}
	
	/**
	 * Return the address associated with this Place.
	 * @return An Address detailing the place's address.
	 */
	public Address getAddress() {
		return mAddress;
	}
	
	/**
	 * Returns a copy of the place with a different address
	 * @param place
	 * 			current Place object
	 * @param address
	 * 			Address value to set within the new place
	 * @return
	 * 			a copy of the Place object with the address set.
	 */
	public static Place setAddress(Place place, Address address) {
		// Builds a new Place from this place's JSON with the address key replaced. address must
		// not be null. Returns null instead of throwing when the JSON cannot be rebuilt, including
		// when the result no longer parses as a Place.
		Log.d("ARO","  get place json");
	    final JSONObject original = place.getJsonObject();
	    
	    try {
	    	final JSONObject json = new JSONObject(original.toString());
	    	Log.d("ARO","  put new address");
	    	json.put("address", address.getJsonObject());
	    	
	    	// toString(4) can itself throw JSONException, which lands in the same catch and also
	    	// yields null.
	    	Log.d("ARO","  Return new place " + (json == null? "JSON IS NULL" : json.toString(4)));
	    	
	    	return new Place(json);
	    } catch (JSONException e) {
	    	Log.d("ARO","Place setAddress throw " + e.getMessage());
	    	return null;
	    }
	    
	}
	
	
	/**
	 * Return the alias associated with this Place, if set.
	 * @return A String with the Place's alias. Null if no alias has been set for the Place.
	 */
	public String getAlias() {
		return mAlias;
	}
	
	/**
	 * Returns the business hours associated with the Place.
	 * @return An array of String items specifying the business hours for the Place. 
	 */
	public String [] getBusinessHours() {
		return mBusinessHours;
	}
	
	/**
	 * Return a list of category ID values the Place is assigned.
	 * @return A Set of the Category IDs associated with this place.
	 */
	public Set<String> getCategoryIds() {
		// The field itself is returned, so changes a caller makes to the set show up in this
		// Place.
		return mCategoryIds;
	}
	
	/**
	 * Returns the created timestamp for this Place, in RFC3339 format.
	 * @return A String of the created timestamp for this Place.
	 */
	public String getCreatedTime() {
		return mCreated;
	}
	
	/**
	 * Returns the time, in milliseconds since Jan. 1, 1970, when this Place was favorited. 
	 * If the Place isn't a favorite, this return -1.
	 * @see https://developer.android.com/reference/java/util/Date.html#getTime()
	 * @return The time, in milliseconds since Jan. 1, 1970, when this Place was favorited, or -1 if this
	 * Place isn't a favorite.
	 */
	public long getFavoritedAt() {
		return mFavoritedAt;
	}
	
	/**
	 * Returns the last time that a user visited this Place, in RFC3339 format.
	 * @return A String of the last visited time for this Place.
	 */
	public String getLastVisitedTime() {
		return mLastVisited;
	}
	
	/**
	 * Returns the location of the Place.
	 * @return A GeoUri describing the location of the Place.
	 */
	public GeoUri getLocation() {
		return mLocation;
	}
	
	/**
	 * Return the user-defined primary category ID for this Place, if one is set.
	 * @return A String of the user-defined primary category ID for this Place, or null if one isn't set.
	 */
	public String getPrimaryCategoryId() {
		return mPrimaryCategoryId;
	}
	
	/**
	 * Return the phone number associated with the Place, if one is defined.
	 * @return A String of the phone number for the Place, or null if one isn't defined.
	 */
	public String getPhoneNumber() {
		return mPhone;
	}
	
	/**
	 * Return the value of the radius, in meters, around the center used to determine whether a 
	 * user is at a Place.
	 * @return A double value of the radius, in meters, around the center used to determine whether
	 * a user is at the Place.
	 */
	public double getRadiusInMeters() {
		return mRadiusInMeters;
	}
	
	/**
	 * Return the rating assigned to this Place.
	 * @return The rating assigned to this Place.
	 */
	public double getRating() {
			return mRating;
	}
	
	/**
	 * Returns the number of minutes the user has been experiencing the Place recently.
	 * @return The number of minutes the user has recently experienced the Place.
	 */
	public int getRecentMinutes() {
		return mRecentMinutes;
	}
	
	/**
	 * Returns the number of times the user has had a stay recently at the Place.
	 * @return The number of times the user has recently had a stay at this Place.
	 */
	public int getRecentStays() {
		return mRecentStays;
	}
	
	/**
	 * Return the roles assigned to this Place.
	 * @return An array of String items specifying the roles assigned to this Place.
	 */
	public String [] getRoles() {
		return mRoles;
	}
	
	/**
	 * Returns the total number of minutes the user has been experiencing the Place.
	 * @return The total number of minutes the user has experienced the Place.
	 */
	public int getTotalMinutes() {
		return mTotalMinutes;
	}

	/**
	 * Returns the total number of times the user has had a stay at this Place.
	 * @return The total number of times the user has had a stay at this Place.
	 */
	public int getTotalStays() {
		return mTotalStays;
	}
	
	/**
	 * See the {@link Uri} of the Place, if any.
	 * @return A Uri of a webpage for a user to learn more about the Place, if the Place
	 * has a webpage.
	 */
	public Uri getUrl() {
		return mUrl;
	}

	/**
	 * If this Place has been marked as a user's favorite. 
	 * @return true, if the Place has been marked as a favorite, or false if it 
	 * hasn't been marked as a favorite.
	 */
	public boolean isFavorite() {
		// NOT_FAVORITED (-1) is the only sentinel. Any other value, including zero, counts as
		// favorited.
		return (mFavoritedAt != NOT_FAVORITED);
	}
	
	/**
	 * Return whether this place qualifies as a frequent place for the user (the user
	 * has had four or more recent stays).
	 * @return Whether this place qualifies as a frequent place for the user.
	 */
	public boolean isFrequent() {
		// Four recent stays is the threshold: 3 gives false, 4 gives true.
		return (mRecentStays >= 4);
	}
	
	/**
	 * Return true if this Place is public and false if it is private.
	 * @return true if this Place is public and false if it is private.
	 */
	public boolean isPublic() {
		return mIsPublic;
	}
	
	/**
	 * Set the favorite state of this place and update its JSON representation
	 * to reflect the change.
	 * 
	 * @param fav Whether this place should be set as a favorite or not.
	 * @throws JSONException If the underlying JSON of the place cannot be updated
	 */
	public void setAsFavorite(boolean fav) throws JSONException {
		// Returning early keeps an existing favorite timestamp instead of resetting it to now.
		if (fav == isFavorite()) return;
		
		if (fav) {
			// The field and the favoritedAt JSON value are updated together, so a Place rebuilt
			// from the JSON, as setAddress does, reads the same favorite state.
			mFavoritedAt = System.currentTimeMillis();
			getJsonObject().put("favoritedAt", Utils.getDateTimeFromTimestamp(mFavoritedAt));
		} else {
			mFavoritedAt = NOT_FAVORITED;
			// A JSON null is written, not a removed key, and the constructor reads either as not
			// favorited.
			getJsonObject().put("favoritedAt", JSONObject.NULL);
		}
	}
	
	@Override
	protected boolean nameIsRequired() {
		return false;
	}

	/**
	 * @return true if this Place is private and lacks a non-empty Address, so it needs an address lookup
	 */
 	public boolean needsAddressLookup() {
		// This logging does not affect the result.
		if (mIsPublic) {
			
			Log.d("ARO","  Skipping " + getName() + " is public " + getId());
		} else {
			if (mAddress != null) {
				Log.d("ARO","  Skipping " + getName() + " has address " + mAddress.getStreet() + ", " + mAddress.getCityState() + " " + getId());
			}
		}
		
		// Only a private place with no address, or with an address whose isEmpty is true, needs a
		// lookup. Public places never do.
		if ((mIsPublic == false) && ((mAddress == null) || mAddress.isEmpty())) {
			return true;
		} 
	
		return false;
	}
	
	/**
	 * A class that allows for a Place to be built from scratch.
	 */
	public static class Builder {
		String mBuilderAlias;
		String [] mBuilderRoles;
		String mBuilderCreatedTime;
		String mBuilderFavoritedAt;
		String mBuilderLastVisited;
		String mBuilderLocation;
		String mBuilderPhone;
		Address mBuilderAddress;
		/**
		 * Null means unset. build then leaves out public, and the Place defaults to true.
		 */
		Boolean mBuilderIsPublic;
		String mBuilderId;
		String mBuilderName;
		/**
		 * -1 marks a number as unset. build writes only values above zero, and a rating of zero, so
		 * other zeros and negatives are left out. The Place then reads 0 for counters and NaN for
		 * radius and rating.
		 */
		double mBuilderRadiusInMeters = -1;
		double mBuilderRating = -1;
		String mBuilderUrl;
		int mBuilderTotalStays = -1;
		int mBuilderTotalMinutes = -1;
		int mBuilderRecentStays = -1;
		int mBuilderRecentMinutes = -1;
		
		/**
		 * Create a new Builder with all of the requisite ID, name, and location values.
		 * @param id The ID of the new Place.
		 * @param name The name of the new Place.
		 * @param location A valid geolocation string pointing to the location of the Place, 
		 * in the format "geo:lat,lng[,alt]"
		 */
		public Builder(String id, String name, String location) {
			mBuilderId = id;
			mBuilderName = name;
			mBuilderLocation = location;
		}
		
		/**
		 * Return a JSON representation of the Builder parameters with the constraints for a Place.
		 * @return A JSON representation of the Builder parameters as a Place.
		 * @throws JSONException If one (or more) of the parameters can't be represented as JSON,
		 * is empty, or is otherwise malformed.
		 */
		public Place build() throws JSONException {
			// A missing ID, name or location raises IllegalStateException, not the declared
			// JSONException. The location string is only checked by the Place constructor, which
			// throws JSONException when it does not parse.
			if (TextUtils.isEmpty(mBuilderId)) {
				throw new IllegalStateException("Place Builder requires an ID");
			} else if (TextUtils.isEmpty(mBuilderName)) {
				throw new IllegalStateException("Place Builder requires a name");
			} else if (TextUtils.isEmpty(mBuilderLocation)) {
				throw new IllegalStateException("Place Builder requires a location");
			}
			JSONObject json = new JSONObject();
			json.put("id", mBuilderId);
			json.put("name", mBuilderName);
			if (mBuilderAddress != null) {
				json.put("address", mBuilderAddress.getJsonObject());
			}
			if (mBuilderAlias != null) {
				json.put("alias", mBuilderAlias);
			}
			if (mBuilderCreatedTime != null) {
				json.put("created", mBuilderCreatedTime);
			}
			// An unset favorite time is written as JSON null, so the Place reads it as not
			// favorited.
			if (mBuilderFavoritedAt == null) { 
				json.put("favoritedAt", JSONObject.NULL);
			} else {
				json.put("favoritedAt", mBuilderFavoritedAt);
			}
			if (mBuilderIsPublic != null) {
				json.put("public", mBuilderIsPublic.booleanValue());
			}
			if (!TextUtils.isEmpty(mBuilderLastVisited)) {
				json.put("lastVisited", mBuilderLastVisited);
			}
			json.put("location", mBuilderLocation);
			if (!TextUtils.isEmpty(mBuilderPhone)) {
				json.put("phone", mBuilderPhone);
			}
			if (mBuilderRadiusInMeters > 0) {
				json.put("radiusInMeters", mBuilderRadiusInMeters);
			}
			if (mBuilderRating >= 0) {
				json.put("rating", mBuilderRating);
			}
			if (mBuilderRecentMinutes > 0) {
				json.put("recentMinutes", mBuilderRecentMinutes);
			}
			if (mBuilderRecentStays > 0) {
				json.put("recentStays", mBuilderRecentStays);
			}
			// roles is always written, as an empty array when none were set.
			if (mBuilderRoles != null) {
				JSONArray roles = new JSONArray();
				for (String role : mBuilderRoles) {
					roles.put(role);
				}
				json.put("roles", roles);
			} else {
				json.put("roles", new JSONArray());
			}
			if (mBuilderTotalMinutes > 0) {
				json.put("totalMinutes", mBuilderTotalMinutes);
			}
			if (mBuilderTotalStays > 0) {
				json.put("totalStays", mBuilderTotalStays);
			}
			if (!TextUtils.isEmpty(mBuilderUrl)) {
				json.put("webURL", mBuilderUrl);
			}
			
			return new Place(json);
		}
		
		/**
		 * Set the Address of the Place.
		 * @param address An Address assigned to the Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setAddress(Address address) {
			mBuilderAddress = address;
			return this;
		}
		
		/**
		 * Set the alias value of the Place.
		 * @param alias The alias of the Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setAlias(String alias) {
			mBuilderAlias = alias;
			return this;
		}
		
		/**
		 * Set the created time of the Place.
		 * @param time This given timestamp will be converted into RFC3339 format to set
		 * for the Place.  
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setCreatedTime(long time) {
			mBuilderCreatedTime = Utils.getDateTimeFromTimestamp(time);
			return this;
		}
		
		/**
		 * Set the time when this Place was favorited. The time value must be in UTC
		 * time, following the same units as 
		 * {@link System#currentTimeMillis()}.
		 * @param time The time, formatted like the units from {@link System#currentTimeMillis()},
		 * when this place was favorited.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setFavoritedAt(long time) {
			// Follows the same format as System.currentTimeMillis().
			mBuilderFavoritedAt = Utils.getDateTimeFromTimestamp(time);
			return this;
		}
		
		/**
		 * Set the public state of this Place, defaulting to true.
		 * @param isPublic true if this Place is public, false if it is private.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setIsPublic(boolean isPublic) {
			mBuilderIsPublic = Boolean.valueOf(isPublic);
			return this;
		}
		
		/**
		 * Set the last visited time of the Place.
		 * @param time A String denoting the time when the user last visited this Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setLastVisited(String time) {
			mBuilderLastVisited = time;
			return this;
		}
		
		/**
		 * Set the phone number of the Place.
		 * @param phone The phone number of the Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setPhone(String phone) {
			mBuilderPhone = phone;
			return this;
		}
		
		/**
		 * Set the radius from the center location, in meters, used to determine if the user is
		 * at this Place.
		 * @param radius A double denoting the radius, in meters, used to determine if a user
		 * is still at this Place, counting from the center of the Place.
		 * @return This Builder, for further customization of the Place. If set to zero or a negative
		 * value, the Builder is unchanged.
		 */
		public Builder setRadiusInMeters(double radius) {
			if (radius <= 0) {
				return this;
			} else {
				mBuilderRadiusInMeters = radius;
				return this;
			}
		}
		
		/**
		 * Set the rating of the Place.
		 * @param rating A double of the rating of the Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setRating(double rating) {
			// There is no range check here; build drops ratings below zero.
			mBuilderRating = rating;
			return this;
		}
		
		/**
		 * Set the number of recent minutes the user has experienced this Place.
		 * @param minutes The number of recent minutes the user has experienced this Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setRecentMinutes(int minutes) {
			mBuilderRecentMinutes = minutes;
			return this;
		}
		
		/**
		 * Set the number of recent stays at this Place.
		 * @param stays The number of recent stays at this Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setRecentStays(int stays) {
			mBuilderRecentStays = stays;
			return this;
		}
		
		/**
		 * Set the roles assigned to this Place.
		 * @param roles An array of String items, defining the roles assigned to this Place.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setRoles(String [] roles) {
			// Null clears any roles set earlier. Each entry gets only its first character
			// upper-cased: "home" becomes "Home" and "w" becomes "W". The caller's array is
			// changed in place and kept by reference.
			if (roles == null) {
				mBuilderRoles = roles;
				return this;
			} else {
				for (int i = 0; i<roles.length; i++) {
					// A null or empty entry throws IllegalArgumentException, and entries before it
					// have already been changed.
					if (TextUtils.isEmpty(roles[i])) {
						throw new IllegalArgumentException("Invalid empty or null role passed in roles array at position "
								+ i + " - " + roles);
					} else {
						if (roles[i].length() == 1) {
							roles[i] = ""+Character.toUpperCase(roles[i].charAt(0));
						} else {
							roles[i] = ""+Character.toUpperCase(roles[i].charAt(0)) + roles[i].substring(1); 
						}
					}
				}
				mBuilderRoles = roles;
				return this;
			}
		}
		
		/**
		 * Set the total minutes this Place has been experienced by the user.
		 * @param minutes The total minutes this Place has been experienced by the user.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setTotalMinutes(int minutes) {
			mBuilderTotalMinutes = minutes;
			return this;
		}
		
		/**
		 * Set the total stays this Place has been experienced by the user.
		 * @param stays The total number of stays this Place has been experienced by the user.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setTotalStays(int stays) {
			mBuilderTotalStays = stays;
			return this;
		}
		
		/**
		 * Set the URL for the Place's web page, if one exists.
		 * @param url The non-empty web page URL for the Place, if one exists.
		 * @return This Builder, for further customization of the Place.
		 */
		public Builder setUrl(String url) {
			mBuilderUrl = url;
			return this;
		}
	}
	
	/** Implements the Parcelable Creator interface to create a Place from a Parcel. **/
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
        	// createFromParcel cannot throw a checked exception, so a JSONException is wrapped in
        	// an unchecked IllegalArgumentException.
        	try {
        		return new Place(getJsonObjectFromParcel(source));
        	} catch (JSONException e) {
        		throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
        	}
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
	};
}
