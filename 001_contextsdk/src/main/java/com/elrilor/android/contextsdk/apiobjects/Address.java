package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrilor.android.contextsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address. Any component (such as the street) may be missing, leaving only a geographic
 * area (such as the city or state).
 */
public class Address implements Parcelable {

	private static final String KEY_STREET = "street";
	private static final String KEY_CITY = "city";
	private static final String KEY_STATE_PROVINCE = "stateProvince";
	private static final String KEY_POSTAL_CODE = "postalCode";
	private static final String KEY_COUNTRY = "country";

	/**
	 * The source JSON is kept because writeToParcel serializes it and CREATOR parses it back. The
	 * fields below are not written separately.
	 */
	private final JSONObject mJsonObject;

	private final String mCountry;
	private final String mCity;
	private final String mPostalCode;
	private final String mStateProvince;
	private final String mStreet;

	public Address(final JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			throw new NullPointerException("json cannot be null");

		mJsonObject = jsonObject;

		// Missing keys and explicit JSON nulls both read as Java null. No component is required.
		mCountry = getStringOrNull(KEY_COUNTRY, jsonObject);
		mCity = getStringOrNull(KEY_CITY, jsonObject);
		mPostalCode = getStringOrNull(KEY_POSTAL_CODE, jsonObject);
		mStateProvince = getStringOrNull(KEY_STATE_PROVINCE, jsonObject);
		mStreet = getStringOrNull(KEY_STREET, jsonObject);
	}


	public static Address newInstance(
			final String street,
			final String city,
			final String stateProvince,
			final String postalCode,
			final String country) {
		// org.json's put with a null value removes the key. Null arguments therefore come back as
		// null from the getters.
		final JSONObject json = new JSONObject();
		try {
			json.put(KEY_STREET, street);
			json.put(KEY_CITY, city);
			json.put(KEY_STATE_PROVINCE, stateProvince);
			json.put(KEY_POSTAL_CODE, postalCode);
			json.put(KEY_COUNTRY, country);
			return new Address(json);
		} catch (JSONException e) {
			// This should never happen because we just created this json
			throw new RuntimeException(e);
		}
	}

	/** Returns the country, or null if not set. */
	public String getCountry() {
		return mCountry;
	}

	/** Returns the city, or null if not set. */
	public String getCity() {
		return mCity;
	}

	/** Returns the city and state information, or empty string if both are empty. */
	public String getCityState() {
		// For example, city "Springfield" with state "IL" gives "Springfield, IL". City alone
		// gives "Springfield", and neither gives "".
		if (TextUtils.isEmpty(mCity)) {
			if (TextUtils.isEmpty(mStateProvince)) {
				return "";
			} else {
				return mStateProvince;
			}
		} else {
			if (TextUtils.isEmpty(mStateProvince)) {
				return mCity;
			} else {
				return mCity + ", " + mStateProvince;
			}
		}
	}

	/** Returns the postal code, or null if not set. */
	public String getPostalCode() {
		return mPostalCode;
	}

	/** Returns the state or province, or null if not set. */
	public String getStateProvince() {
		return mStateProvince;
	}

	/** Returns the street, or null if not set. */
	public String getStreet() {
		return mStreet;
	}

	/**
	 * Returns the address with the street on its own line, followed by city, state or province
	 * and postal code.
	 */
	@Override
	public String toString() {
		return toStringInternal(true);
	}

	/**
	 * Returns the address on a single line, with the street separated from the rest by a comma.
	 */
	public String toOneLineString() {
		return toStringInternal(false);
	}

	public JSONObject getJsonObject() {
		return mJsonObject;
	}

	/**
	 * Country is never printed. A state or postal code adds ", " after the city. Example:
	 * "1 Main St", "Springfield", "IL", "62701" gives "1 Main St\nSpringfield, IL 62701" with line
	 * breaks.
	 */
	private String toStringInternal(boolean lineBreaks) {
		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(getStreet())) {
			builder.append(getStreet());
			if (builder.length() != 0) {
				if (lineBreaks)
					builder.append('\n');
				else
					builder.append(", ");
			}
		}
		if (!TextUtils.isEmpty(getCity())) {
			builder.append(getCity());
			if (!TextUtils.isEmpty(getStateProvince()) ||
					!TextUtils.isEmpty(getPostalCode()))
				builder.append(", ");
		}
		if (!TextUtils.isEmpty(getStateProvince())) {
			builder.append(getStateProvince()).append(' ');
		}
		if (!TextUtils.isEmpty(getPostalCode())) {
			builder.append(getPostalCode());
		}
		if (builder.length() == 0)
			return "";
		else
			return builder.toString();
	}

	private String getStringOrNull(final String key, final JSONObject jsonObject) {
		// isNull is checked first so a JSON null does not become the text "null".
		return jsonObject.isNull(key) ? null : jsonObject.optString(key, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getJsonObject().toString());
	}

	public static final Parcelable.Creator<Address> CREATOR =
			new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			try {
				// Malformed parcel content surfaces as IllegalArgumentException, not
				// JSONException.
				return new Address(JsonUtils.getJsonObjectFromParcel(in));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
			}
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
