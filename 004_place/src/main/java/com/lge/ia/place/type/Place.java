/*
 * Holds a place's coordinates, ids, address and visit statistics, and moves it through Parcels as
 * JSON text. writeToParcel calls toJSON and CREATOR calls fromJSON, so both methods must use the
 * same keys. Only the four constructor values are required. The other fields are set later through
 * setters, or directly inside fromJSON. A place whose JSON cannot be built is written as a null
 * string and is read back as null.
 */
package com.lge.ia.place.type;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of the user's. It travels in Parcels and Intents as its JSON text.
 */
public class Place implements Parcelable {
	private String uniqueId;
	private String name;
	private double latitude;
	private double longitude;
	/**
	 * Stays 0 until setRadius is called, and fromJSON also falls back to 0 when the key is absent.
	 */
	private float radius;
	private String originalId;
	private Address address;
	private String alias;
	private long createdDate;
	private long lastVisited;
	private boolean favorite;
	private boolean isPublic;
	private boolean frequentlyVisited;
	private int totalStayMinutes;
	private int totalVisitCount;
	/**
	 * The roles and categories lists stay null until they are set. Null lists are left out of the
	 * JSON rather than written as empty arrays, so they read back as null.
	 */
	private List<String> roles;
	private ArrayList<String> categories;

	public Place(String uniqueId, String name, double latitude, double longitude) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getOriginalId() {
		return originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	/**
	 * A place that the server doesn't know (it has no original id).
	 */
	public boolean isTemporary() {
		// TextUtils.isEmpty is true for both null and "", so a place whose original id is an empty
		// string still counts as temporary.
		return TextUtils.isEmpty(originalId);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getLastVisited() {
		return lastVisited;
	}

	public void setLastVisited(long lastVisited) {
		this.lastVisited = lastVisited;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void setFrequentlyVisited(boolean frequentlyVisited) {
		this.frequentlyVisited = frequentlyVisited;
	}

	public int getTotalStayMinutes() {
		return totalStayMinutes;
	}

	public void setTotalStayMinutes(int totalStayMinutes) {
		this.totalStayMinutes = totalStayMinutes;
	}

	public int getTotalVisitCount() {
		return totalVisitCount;
	}

	public void setTotalVisitCount(int totalVisitCount) {
		this.totalVisitCount = totalVisitCount;
	}

	/**
	 * @return the roles, which the caller may change; null when none were set
	 */
	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public String simpleString() {
		return name + "(" + uniqueId + ")";
	}

	@Override
	public String toString() {
		// %f prints six decimals, so a radius of 50 appears as "50.000000meter", and the number
		// format follows the default locale.
		return String.format("Place - %s(%s) [%f,%f] %fmeter", name, uniqueId, latitude, longitude,
				radius);
	}

	/**
	 * @return the JSON text of every field, or null when a coordinate is not a number
	 */
	public String toJSON() {
		try {
			JSONObject obj = new JSONObject();
			// JSONObject.put with a null value removes the key. Null strings such as alias or
			// originalId are therefore left out, and the null fallbacks in fromJSON restore them
			// as null.
			obj.put("uniqueId", uniqueId);
			obj.put("name", name);
			obj.put("latitude", latitude);
			obj.put("longitude", longitude);
			// The float radius widens to double here. A NaN or infinite radius fails the same way
			// a bad coordinate does and ends in the catch.
			obj.put("radius", radius);
			obj.put("originalId", originalId);
			// A null address writes no key, and optJSONObject in fromJSON then returns null, so
			// the address stays null.
			if (address != null) {
				JSONObject a = new JSONObject();
				a.put("street", address.getStreet());
				a.put("city", address.getCity());
				a.put("state", address.getState());
				a.put("code", address.getCode());
				a.put("country", address.getCountry());
				obj.put("address", a);
			}
			obj.put("alias", alias);
			obj.put("createdDate", createdDate);
			obj.put("lastVisited", lastVisited);
			obj.put("favorite", favorite);
			obj.put("isPublic", isPublic);
			obj.put("frequentlyVisited", frequentlyVisited);
			obj.put("totalStayMinutes", totalStayMinutes);
			obj.put("totalVisitCount", totalVisitCount);
			if (roles != null) {
				obj.put("roles", new JSONArray(roles));
			}
			if (categories != null) {
				obj.put("categories", new JSONArray(categories));
			}
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the place that toJSON wrote, or null for null or malformed text
	 */
	public static Place fromJSON(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Place place = new Place(obj.optString("uniqueId", null), obj.optString("name", null),
					obj.getDouble("latitude"), obj.getDouble("longitude"));
			place.radius = (float) obj.optDouble("radius", 0);
			place.originalId = obj.optString("originalId", null);
			JSONObject a = obj.optJSONObject("address");
			if (a != null) {
				place.address = new Address(a.optString("street", null), a.optString("city", null),
						a.optString("state", null), a.optString("code", null),
						a.optString("country", null));
			}
			place.alias = obj.optString("alias", null);
			// Missing numeric keys read as 0 and missing boolean keys as false, matching the field
			// defaults of a new Place.
			place.createdDate = obj.optLong("createdDate");
			place.lastVisited = obj.optLong("lastVisited");
			place.favorite = obj.optBoolean("favorite");
			place.isPublic = obj.optBoolean("isPublic");
			place.frequentlyVisited = obj.optBoolean("frequentlyVisited");
			place.totalStayMinutes = obj.optInt("totalStayMinutes");
			place.totalVisitCount = obj.optInt("totalVisitCount");
			place.roles = toList(obj.optJSONArray("roles"));
			place.categories = toList(obj.optJSONArray("categories"));
			return place;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for an absent array so the field stays null. Each element is read with
	 * getString, and a JSONException propagates to the catch in fromJSON.
	 */
	private static ArrayList<String> toList(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// toJSON may return null here. createFromParcel then passes that null to fromJSON, which
		// returns null, so such a place comes out of the Parcel as null.
		dest.writeString(toJSON());
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		@Override
		public Place createFromParcel(Parcel source) {
			return fromJSON(source.readString());
		}

		@Override
		public Place[] newArray(int size) {
			// Every slot starts as null and the Parcel framework fills it.
			return new Place[size];
		}
	};
}
