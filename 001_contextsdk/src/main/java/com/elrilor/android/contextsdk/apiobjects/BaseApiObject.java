package com.elrilor.android.contextsdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for server objects identified by an "id" key, which may hold the placeholder
 * VALUE_ID_LOCALLY_CREATED.
 */
public abstract class BaseApiObject {

	/** The key for the id of an activity, place, or trait. */
	public static final String KEY_ID = "id";

	/**
	 * When creating a new trait, activity, or place the caller doesn't know the appropriate ID to
	 * use (because it hasn't been computed/generated yet), a "fake" ID of "_SDK_NEW_RESOURCE" should
	 * be used temporarily. Then on the return the caller will know that this server-generated ID is
	 * the appropriate ID to use. For example: the caller makes a new travel activity with ID of
	 * "_SDK_NEW_RESOURCE", and the returned activity has ID of "L1.foobar".
	 */
	public static final String VALUE_ID_LOCALLY_CREATED = "_SDK_NEW_RESOURCE";

    private final String mId;
	private final boolean mLocallyCreated;

	/** Assumes {@code jsonObject} has "id" set. */
	public BaseApiObject(final JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when "id" is missing or null, so every instance has
		// either a real id or the placeholder.
		final String id = jsonObject.getString(KEY_ID);
		if (id.equals(VALUE_ID_LOCALLY_CREATED)) {
			mLocallyCreated = true;
			mId = null;
			// The fake ID is not passed on
			jsonObject.remove(KEY_ID);
		} else {
			mLocallyCreated =  false;
			mId = id;
		}
	}

	/**
	 * Returns the id of this object. This ID can be used to modify or delete this object in later
	 * calls.
	 */
	public String getId() {
		// Null when the object was created with the placeholder id.
		return mId;
	}

	/** Returns true when this object was created with the placeholder ID. */
	public boolean wasLocallyCreated() {
		return mLocallyCreated;
	}

	/** Returns the string 'short id' of the API object. */
	public abstract String getStringRepresentation();
}
