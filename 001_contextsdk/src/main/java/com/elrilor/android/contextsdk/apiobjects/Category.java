package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category describes the content of a Place. A place may be a member of many categories.
 * <p>
 * If the object has no links, the parent category fields are null and the child category list is empty.
 */
public class Category extends JsonParcelableWithName {
    private final String mPluralName;

    // There is a single Parent Category:
    private final String mParentCategoryName;
    private final String mParentCategoryId;
    // There may be MANY Child/Sub Categories:
    private final List<String> mChildCategoryNames;


    /**
     * Requires a "pluralName" string, or a JSONException is thrown. When there is no "links"
     * array, both parent fields stay null and the child list is empty, as the class comment
     * promises.
     */
    public Category(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mPluralName = jsonObject.getString(KEY_PLURAL_NAME);

        JSONArray links = getLinks();
        if(links == null) {
            mParentCategoryName = null;
            mParentCategoryId = null;
            mChildCategoryNames = new ArrayList<String>();
            return;
        }

        String parentCategoryName = null;
        String parentCategoryId = null;

        // Look for the Parent Category link:
        final int LEN = links.length();
        for (int i = 0; i < LEN; i++) {
            JSONObject link = links.getJSONObject(i);
            String relName = link.getString(KEY_RELATION);

            // If several links carry the parent relation, the last one wins. A link without a name
            // or href yields an empty string, not null.
            if(KEY_PARENT_CATEGORY.equals(relName)) {
                parentCategoryName = link.optString(KEY_NAME);
                String href = link.optString(KEY_HREF);
                parentCategoryId = ApiObjectLink.getIdFromHref(href);
            }
        }

        mParentCategoryName = parentCategoryName;
        mParentCategoryId = parentCategoryId;
        // Links are non-null here. A corrupt child entry only shortens the list and never fails
        // construction.
        mChildCategoryNames = getChildCategoriesFromLinks(getLinks());
    }


    public String getParentCategoryId() {
        return mParentCategoryId;
    }

    public String getParentCategoryName() {
        return mParentCategoryName;
    }

    /**
     * Returns a new array each call, so callers cannot change the stored list through it.
     */
    public String[] getSubCategoryNames() {
        return mChildCategoryNames.toArray(new String[mChildCategoryNames.size()]);
    }

    /**
     * This method is more tolerant of errors by avoiding throwing any JSON exceptions.
     * @param categoryArray the JSONArray of categories
     * @return a NON-NULL list of sub-category names
     */
    private List<String> getChildCategoriesFromLinks(JSONArray categoryArray) {
        List<String> subCategories = new ArrayList<String>();

        // The first malformed entry stops the loop. Names read before it are kept, and empty names
        // are skipped.
        try {
            // Loop through Sub/Child Categories:
            final int LEN = categoryArray.length();
            for (int i = 0; i < LEN; i++) {
                String relName = categoryArray.getJSONObject(i).getString(KEY_RELATION);

                if(KEY_SUB_CATEGORY.equals(relName)) {
                    String name = categoryArray.getJSONObject(i).getString(KEY_NAME);
                    if(!TextUtils.isEmpty(name)) subCategories.add(name);
                }
            }
        } catch (JSONException e) {
            // Keep whatever was read before the corrupt entry
        }

        return subCategories;
    }


    @SuppressWarnings("unused")
    public String getPluralName() {
        return mPluralName;
    }


    // JsonParcelable.CREATOR:
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel parcel) {
            try {
                // The parcel holds the JSON text written by writeToParcel. Empty or invalid text
                // becomes an IllegalArgumentException.
                return new Category(getJsonObjectFromParcel(parcel));
            } catch(JSONException ex) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", ex);
            }
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
