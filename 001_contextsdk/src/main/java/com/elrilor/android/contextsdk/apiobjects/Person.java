/*
 * Reads a person's profile strings from a JSON object and sorts the object's links into trait ids
 * and into place ids grouped by role. All parsing happens in the constructor. After the superclass
 * has taken the JSON, it reads the plain fields and creates an empty list for Home, for Work and
 * for each entry of KEY_ALL_ROLES. It then walks getLinks() once to fill those lists, and the
 * getters read them afterwards. CREATOR rebuilds a Person by running the same constructor on JSON
 * read back from a Parcel.
 */
package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Person} is a representation of an ApiObject with the Resource name of
 * "person".
 */
public class Person extends JsonParcelableWithName {

    @SuppressWarnings("unused")
    private static final String TAG = "Person";
    @SuppressWarnings("unused")
    private static final boolean DEBUG = true;

    /**
     * Required method to instantiate objects implementing Parcelable
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

        @Override
        public Person createFromParcel(Parcel source) {
            // createFromParcel cannot declare JSONException, so malformed JSON from the parcel
            // comes out as an unchecked IllegalArgumentException that keeps the cause.
            try {
                JSONObject jsonObject = JsonParcelable.getJsonObjectFromParcel(source);
                return new Person(jsonObject);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
            }
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final Map<String, List<String>> mPlaceIds = new HashMap<String, List<String>>();
    private final List<String> mTraitIds = new ArrayList<String>();
    private final String mAccountCreated;
    /**
     * Constructs a {@link Person} object from serialized/parcelled ApiObject data.
     *
     * @param jsonObject The source JSONObject
     * @throws JSONException
     */
    public Person(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // optString with a null fallback leaves each of these four fields null when its key is
        // absent.
        mFirstName = jsonObject.optString("firstName", null);
        mLastName = jsonObject.optString("lastName", null);
        mEmail = jsonObject.optString("email", null);
        mAccountCreated = jsonObject.optString("accountCreated", null);

        List<String> homeList = new ArrayList<String>();
        List<String> workList = new ArrayList<String>();
        // Home and Work are created before the role loop, so getHomeIds and getWorkIds return a
        // list, possibly empty, rather than null. If KEY_ALL_ROLES contains either name, the loop
        // replaces that entry with another empty list, which is still empty at that point.
        mPlaceIds.put("Home", homeList);
        mPlaceIds.put("Work", workList);

        for (String roleName : KEY_ALL_ROLES) {
            mPlaceIds.put(roleName, new ArrayList<String>());
        }

        JSONArray allLinks = getLinks();
        if (allLinks != null && allLinks.length() > 0) {
            for (int i = 0, len = allLinks.length(); i < len; i++) {
                // Each link is parsed in its own try, so one link missing rel or href is logged
                // and skipped without failing the whole Person.
                try {
                    JSONObject linkObj = allLinks.getJSONObject(i);
                    String rel = linkObj.getString("rel");
                    // Self links and empty rels carry no related id. Any other rel except trait is
                    // tried as a role name: one that getRoleFromString maps to a role puts the
                    // href's id in that role's list, and an unrecognized one is only logged.
                    if (TextUtils.isEmpty(rel) || rel.equals("self")) {
                        continue;
                    } else if (rel.equals("trait")) {
                        String id = ApiObjectLink.getIdFromHref(linkObj.getString("href"));
                        // Empty ids from getIdFromHref are dropped, while duplicate ids are kept
                        // in link order.
                        if (!TextUtils.isEmpty(id)) mTraitIds.add(id);
                    } else {
                        try {
                            String role = Utils.getRoleFromString(rel);
                            String id = ApiObjectLink.getIdFromHref(linkObj.getString("href"));
                            if (!TextUtils.isEmpty(id)) mPlaceIds.get(role).add(id);
                        } catch (IllegalArgumentException e) {
                            // Rel was not a recognized role
                            Log.v(TAG, "rel not a role type: " + rel);
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Failed to parse Person link: " + e.getMessage());
                }
            }
        }
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAccountCreated() {
        return mAccountCreated;
    }

    /**
     * Only the Home and Work lists are merged here, so ids under other roles are left out. The
     * HashSet keeps a single copy of an id that appears in both.
     */
    public Set<String> getAllRoleIds() {
        Set<String> ids = new HashSet<String>();
        ids.addAll(getHomeIds());
        ids.addAll(getWorkIds());
        return ids;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this Person;
     * the same holds for getWorkIds and getTraitIds.
     */
    public List<String> getHomeIds() {
        return mPlaceIds.get("Home");
    }

    public Set<String> getPlaceIdsByRole(String role) {
        // A null role merges every list in mPlaceIds with duplicates collapsed. A named role is
        // copied into a new set, so callers cannot alter the stored list through the result.
        if (role == null) { //null == all roles
            // return the union of all list contents
            Set<String> allRoleIds = new HashSet<String>();
            for (List<String> list : mPlaceIds.values()) {
                allRoleIds.addAll(list);
            }
            return allRoleIds;
        } else {
            // Return the list as a set directly
            return new HashSet<String>(mPlaceIds.get(role));
        }
    }

    public List<String> getWorkIds() {
        return mPlaceIds.get("Work");
    }

    public List<String> getTraitIds() {
        return mTraitIds;
    }

    @Override
    protected boolean nameIsRequired() {
        return false;
    }
}
