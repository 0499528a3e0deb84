package com.elrilor.android.sdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that represents an Aro Category, which is a group of {@link com.elrilor.android.sdk.apiobjects.Place}s. These are
 * things like Airports, Skatepark, Casinos, Pharmacy, etc.
 */
public class Category extends JsonParcelableWithName {

    /**
     * pluralName is required: getString throws JSONException when it is missing. Without a links
     * array the parent stays null and the child list is empty.
     */
    public Category(JSONObject json) throws JSONException {
        super(json);
        mPluralName = json.getString(KEY_PLURAL_NAME); 
        
        // get the parentCategory from links
        JSONArray arrayLinks = getLinks();
        if (arrayLinks == null) {
            mParentCategoryName = null;
            mParentCategoryId = null;
            mChildCategoryNames = new ArrayList<String>();
            return;
        }
        
        String name = null;
        String id = null;
        int len = arrayLinks.length();
        // A malformed link here aborts construction with JSONException. If several parentCategory
        // links appear, the last one wins.
        for (int i=0; i < len; i++) {
            JSONObject curLink = arrayLinks.getJSONObject(i);
            
            String rel = curLink.getString(KEY_RELATION);;
            if (KEY_PARENT_CATEGORY.equals(rel)) {
                // optString gives "" rather than null, so once a parentCategory link exists the
                // parent name is never null.
                name = curLink.optString(KEY_NAME);            
                id = ApiObjectLink.getIdFromHref(curLink.optString(KEY_HREF));
            }
        }
        mParentCategoryName = name;
        mParentCategoryId = id;
        mChildCategoryNames = getChildCategoriesFromLinks(getLinks());
    }
    
    /**
     * Returns the Id of this Category's parent, or null if it doesn't have one.
     */
    public String getParentCategoryId() {
        return mParentCategoryId;
    }
    
    /**
     * Returns the name of this Category's parent, or null if it doesn't have one.
     */
    public String getParentCategoryName() {
        return mParentCategoryName;
    }
    
    /**
     * Returns the names of this Category's sub categories, or an empty array if it doesn't have any.
     */
    public String[] getSubCategoryNames() {
        // Builds a new array on each call, so callers cannot change the stored list.
        return mChildCategoryNames.toArray(new String[mChildCategoryNames.size()]);
    }
    
    /*
     * Find sub categories names in the link array returned by the API for this Category
     */
    private List<String> getChildCategoriesFromLinks(JSONArray linksArray) {
        List<String> children = new ArrayList<String>();
        // Links with an empty name are skipped. A malformed link ends the scan, but names found
        // before it are kept.
        try {
            int len = linksArray.length();
            for (int i=0; i<len; i++) {
                String rel = linksArray.getJSONObject(i).getString(KEY_RELATION);
                if (KEY_SUB_CATEGORY.equals(rel)) {
                    String name = linksArray.getJSONObject(i).getString(KEY_NAME);
                    if (!TextUtils.isEmpty(name)) {
                        children.add(name);
                    }
                }
            }
        }
        catch (JSONException e) {
            // do nothing
        }
        return children;
    }
    
    /**
     * Retuns the plural name of the Category.
     */
    public String getPluralName() {
        return mPluralName;
    }

    private final String mParentCategoryName; // may be null
    private final String mParentCategoryId; // may be null
    private final List<String> mChildCategoryNames; // may be empty
    private final String mPluralName;
    
    
    /**
     * Rebuilds the Category from the single JSON string written by writeToParcel. Bad or missing
     * JSON surfaces as IllegalArgumentException.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            try {
                return new Category(getJsonObjectFromParcel(source));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
            }
        }
        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
