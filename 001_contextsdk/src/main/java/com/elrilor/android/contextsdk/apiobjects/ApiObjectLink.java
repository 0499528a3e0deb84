package com.elrilor.android.contextsdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents hypermedia API links contained in some server responses. */
public class ApiObjectLink {

	private final JSONObject mJsonObject;

	private final String mHref;
	private final String mRelationship;

	/**
	 * Assumes the following keys exist in {@code jsonObject}: "href", "rel".
	 */
	public ApiObjectLink(JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when "href" or "rel" is missing or null, so a constructed
		// link always has both.
		mJsonObject = jsonObject;

		mHref = jsonObject.getString("href");
		mRelationship = jsonObject.getString("rel");
	}

	/** Returns the URL for this link. */
	public String getHref() {
		return mHref;
	}
	public JSONObject getJsonObject() {
		return mJsonObject;
	}
	/** Returns the type of relationship established with this link. */
	public String getRelationship() {
		return mRelationship;
	}

	/**
	 * Returns the id parsed from the end of {@code href}, or null if {@code href} is null, contains
	 * no slash or ends with a slash.
	 * @param href An href, for example: http://host.example/v1/places/L1:ABC123.
	 * @return The id of the resource at the end of {@code href}. For example: L1:ABC123.
	 */
	public static String getIdFromHref(String href) {
		if (href == null)
			return null;

		// Find ID as last component of url
		if (!href.contains("/"))
			return null;
		// A trailing slash would yield an empty id, so null is returned instead.
		if (href.endsWith("/"))
			return null;

		// Everything after the last slash is returned. For example, "a/b/c" gives "c".
		return href.substring(href.lastIndexOf('/') + 1);
	}
}
