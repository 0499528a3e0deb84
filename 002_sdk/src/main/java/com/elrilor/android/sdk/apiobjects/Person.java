package com.elrilor.android.sdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.Utils;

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
 * Class that represents a Person at the Aro API level. 
 */
public class Person extends JsonParcelableWithName {
    private static final String TAG = "Person";
    private static final boolean DEBUG = true; 

    @Override
    protected boolean nameIsRequired() {
        return false;
    }

    public Person(JSONObject json) throws JSONException {
        super(json);
        // The null fallback makes missing fields come back as null rather than "".
        mFirstName = json.optString(KEY_FIRST_NAME, null);
        mLastName = json.optString(KEY_LAST_NAME, null);
        mEmail = json.optString(KEY_EMAIL, null);
        mAccountCreated = json.optString(KEY_ACCOUNT_CREATED, null);

        // Create a map between the string relationship ("Home", "Work", etc.) and a list of place
        // IDs that the user has listed as that relationship. 
        for (String relation : KEY_ALL_ROLES) {
            mPlaceIds.put(relation, new ArrayList<String>());
        }

        // extract home place ids and work place ids out of the links
        JSONArray arrayLinks = getLinks();

        if (arrayLinks == null || (arrayLinks.length() <= 0)) {
            return;
        }

        // Look at each link to see if it is a home, work or trait type of relationship. If it is,
        // then extract the ID out of the link and categorize it into the map.

        int len = arrayLinks.length(); 
        // Each link has its own try, so a malformed link is logged and skipped while the rest are
        // still parsed.
        for (int i=0; i<len; i++) {
            try {
                JSONObject curLink = arrayLinks.getJSONObject(i);
                String relationship = curLink.getString(KEY_RELATION);
                if (!TextUtils.isEmpty(relationship)) {
                    // Any non-empty role returned must be one of KEY_ALL_ROLES, since only those
                    // keys have lists.
                    String role = Utils.getRoleFromStringDontThrow(relationship);
                    if (!TextUtils.isEmpty(role)) {
                        final String href = curLink.getString(KEY_HREF);
                        final String id = ApiObjectLink.getIdFromHref(href);
                        if (!TextUtils.isEmpty(id)) {
                            mPlaceIds.get(role).add(id);
                        }
                    } else {
                        // A trait is only considered when the relation is not a role.
                        if (relationship.equals(KEY_TRAIT)) {
                            final String href = curLink.getString(KEY_HREF);
                            final String id = ApiObjectLink.getIdFromHref(href);
                            if (!TextUtils.isEmpty(id)) {
                                mTraitIds.add(id);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                if (DEBUG) Log.w(TAG, "Failed to parse Person link: " + e.getMessage());
                // Do nothing (invalid link)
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
     * Returns a set of all the Ids the user has registered for every role.
     */
    public Set<String> getAllRoleIds() {
        // The set removes ids shared between roles. For example, the same id under Home and
        // HomeCandidate appears once.
        Set<String> set = new HashSet<String>();
        for (String role : KEY_ALL_ROLES) {
            set.addAll(mPlaceIds.get(role));
        }
        return set;
    }

    /**
     * Returns a list of Ids the user has registered for the "Home" role.
     */
    public List<String> getHomeIds() {
        return mPlaceIds.get(KEY_ALL_ROLES[HOME_IDX]);
    }

    /**
     * Returns a list of Ids the user has registered for the given role, or for all roles if
     * role is null.
     */
    public List<String> getPlaceIdsByRole(String role) {
        // A null role gives a new list that joins all roles, with duplicates kept, in HashMap
        // order. A role outside KEY_ALL_ROLES gives null. For a known role, the returned list is
        // the stored one, so changing it changes this Person.
        if (role == null) {
            List<String> list = new ArrayList<String>();
            for (List<String> roleList : mPlaceIds.values()) {
                list.addAll(roleList);
            }
            return list;
        }
        return mPlaceIds.get(role);
    }

    /**
     * Returns a list of Ids the user has registered for the "Work" role.
     */
    public List<String> getWorkIds () {
        return mPlaceIds.get(KEY_ALL_ROLES[WORK_IDX]);
    }
    
    /**
     * Returns a list of Ids that the user has registered for traits.
     */
    public List<String> getTraitIds () {
        return mTraitIds;
    }

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mAccountCreated;

    private final Map<String, List<String>> mPlaceIds = new HashMap<String, List<String>>();
    private final List<String> mTraitIds = new ArrayList<String>();

    /**
     * Rebuilds from the JSON string written by writeToParcel. Bad or missing JSON surfaces as
     * IllegalArgumentException.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            try {
                return new Person(getJsonObjectFromParcel(source));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
            }
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
