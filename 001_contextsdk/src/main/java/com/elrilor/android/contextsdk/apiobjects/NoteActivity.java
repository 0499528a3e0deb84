/*
 * Builds a note activity from its JSON response and leaves all parsing to the superclass
 * constructor; CREATOR reads back the JSON string stored in the parcel.
 */
package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {

	// JsonParcelable.CREATOR:
	public static final Parcelable.Creator<NoteActivity> CREATOR = new Parcelable.Creator<NoteActivity>() {
		public NoteActivity createFromParcel(Parcel parcel) {
			try {
				return new NoteActivity(getJsonObjectFromParcel(parcel));
			} catch(JSONException ex) {
				// A missing, empty or malformed JSON string is rethrown as an unchecked exception,
				// because createFromParcel cannot declare JSONException.
				throw new IllegalArgumentException("Parcel contained invalid JSON string", ex);
			}
		}

		public NoteActivity[] newArray(int size) {
			return new NoteActivity[size];
		}
	};


    public NoteActivity(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String getDescription() {
	    return super.getDescription();
    }
}
