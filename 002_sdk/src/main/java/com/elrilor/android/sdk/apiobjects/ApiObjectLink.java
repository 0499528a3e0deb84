package com.elrilor.android.sdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that represent a link returned by the API. It contains the relationship and the
 * link itself
 */
public class ApiObjectLink {

    private final String mHref;
    private final String mRelationship;

    // In case we need access to more properties
    private final JSONObject mJsonObject;

    /**
     * Both href and rel are required; a missing key throws JSONException.
     */
    public ApiObjectLink(final JSONObject jsonObject) throws JSONException {
        mJsonObject = jsonObject;
        mHref = jsonObject.getString("href");
        mRelationship = jsonObject.getString("rel");
    }

    public String getHref() {
        return mHref;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public String getRelationship() {
        return mRelationship;
    }


    /**
     * Returns the part after the last slash: "/users/42" gives "42". No slash, or a trailing
     * slash, gives null.
     */
    public static String getIdFromHref(final String href) {
        if (href == null) { return null; }

        if (!href.contains("/")) { return null; }

        if (href.endsWith("/")) { return null; }

        return href.substring(href.lastIndexOf('/') + 1);
    }
}
