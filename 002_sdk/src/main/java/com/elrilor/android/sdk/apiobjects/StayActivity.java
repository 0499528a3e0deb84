package com.elrilor.android.sdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an interface for parsing and interfacing with JSON objects of activity_type "stay".
 */
public class StayActivity extends Activity {

	/**
	 * Parcels carry the activity as a JSON string, so unparcelling reruns the JSON constructor and
	 * its place-link check. A checked JSONException cannot leave createFromParcel, so it is
	 * rethrown as an unchecked exception.
	 */
	public static final Parcelable.Creator<StayActivity> CREATOR = new Parcelable.Creator<StayActivity>() {

		@Override
		public StayActivity createFromParcel(Parcel source) {
			try {
				return new StayActivity(getJsonObjectFromParcel(source));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
			}
		}

		@Override
		public StayActivity[] newArray(int size) {
			return new StayActivity[size];
		}

	};

	private String mPlaceId;
	private Place mPlace;

	/**
	 * Instantiate a {@link StayActivity} instance using the provided JSONObject. This will get the place ID for the
	 * stay activity. In order to retrieve the actual place, use {@link #loadPlacesForStayActivities(List, BaseWebRequestor, WebListener)}.
	 * 
	 * @param json the activity JSON, which must contain a "place" link
	 * @throws JSONException thrown when required fields are omitted from the JSON.
	 */
	public StayActivity(JSONObject json) throws JSONException {
		super(json);
		String placeId = null;
		JSONArray links = getLinks();
		// Every link is scanned. When several "place" links give a non-empty ID, the last one
		// wins. Links whose ID comes back empty are skipped, not rejected.
		if (links != null && links.length() > 0) {
			int linksSize = links.length();
			for (int index = 0; index < linksSize; index++) {

				JSONObject link = links.getJSONObject(index);
				String rel = link.getString("rel");
				String href;
				String id;

				if (rel.equals("place")) {
					href = link.getString("href");
					id = ApiObjectLink.getIdFromHref(href);

					if (TextUtils.isEmpty(id)) {
						continue;
					}

					placeId = id;
				}
			}
		}
		// A stay without a usable place ID is rejected, so mPlaceId is never null or empty after
		// construction. setPlaceId relies on this when it calls equals on it.
		if (TextUtils.isEmpty(placeId)) {
			throw new JSONException("Required place ID was not found for StayActivity: " + json.toString());
		}
		mPlaceId = placeId;
	}

	/**
	 * Generate a {@link StayActivity} object for whatever is hanging around, so we can extend it to last until the user
	 * moves again.
	 * 
	 * @param place the Place which the StayActivity will correspond to. Cannot be null.
	 * @return a user-confirmed StayActivity at the given place, ending now
	 */
	public static StayActivity getNowStayActivity(Place place) {
		if (place == null) {
			throw new NullPointerException("placeId cannot be null");
		}

		try {
			JSONObject json = new JSONObject();

			json.put("type", ActivityType.STAY.getTypeKey()); // activity_type
			json.put("location", place.getLocation().toString()); // location GeoJSON
			json.put("id", "@now"); // id
			json.put("description", place.getName()); // description
			// Start is set 1 ms before end so the range is not empty. For example, a call at 1000
			// ms gives start 999 and end 1000. The clock is read twice, so end may be a little
			// later still.
			json.put("startTime", Utils.getDateTimeFromTimestamp(System.currentTimeMillis()-1)); // startTime, 1 ms ago
			json.put("endTime", Utils.getDateTimeFromTimestamp(System.currentTimeMillis())); // endTime, now

			json.put("confirmed", true); // confirmed
			json.put("source", "user"); // source

			// The constructor below rejects JSON without a place link, so this link is what lets
			// the hand-built object parse.
			JSONArray links = new JSONArray();
			JSONObject placeLink = new JSONObject();
			placeLink.put("rel", "place");
			placeLink.put("href", PlaceApi.getPlaceHref(place.getId()));
			links.put(placeLink);
			json.put("links", links); // links

			return new StayActivity(json);
		} catch (JSONException e) {
			throw new RuntimeException(e); // we're hand-crafting this, so we had better not make any errors.
		}
	}

	/**
	 * Retrieve the ID of the place at which this activity occurred.
	 * 
	 * @see #getPlace()
	 * @return the place ID
	 */
	public synchronized String getPlaceId() {
		return mPlaceId;
	}

	/**
	 * Set the ID for this stay activity's place.
	 * @param placeId must not be null. If {@link #mPlace} is set and does not match this ID, it is cleared as well.
	 */
	public synchronized void setPlaceId(String placeId) {
		if (placeId == null) {
			throw new NullPointerException("Cannot set a StayActivity's place ID to null");
		}

		// If the ID is the same, nothing changes, including the link JSON.
		if (mPlaceId.equals(placeId)) {
			return;
		}

		mPlaceId = placeId;
		// whenever the place ID is set, we need to make sure the place is either null, or matches the ID
		if (mPlace != null && !mPlace.getId().equals(placeId)) {
			mPlace = null;
		}

		// Only the first "place" link with a non-empty ID is rewritten, and only the old ID at the
		// end of its href is replaced by the new one. A link that fails to parse is logged
		// and skipped, and the new mPlaceId still stands.
		JSONArray links = getLinks();
		if (links != null && links.length() > 0) {
			int linksSize = links.length();
			for (int index = 0; index < linksSize; index++) {
				try {
					JSONObject link = links.getJSONObject(index);
					String rel = link.getString("rel");
					String oldId;
					String newHref;

					if (rel.equals("place")) {
						oldId = ApiObjectLink.getIdFromHref(link.getString("href"));

						if (TextUtils.isEmpty(oldId)) {
							continue;
						}

						String href = link.getString("href");
						newHref = href.substring(0, href.length() - oldId.length()) + placeId;

						link.put("href", newHref);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * Retrieve the place at which this activity occurred. If the place has not yet been loaded, null will be returned.
	 * Please make sure you have called {@link StayActivity#loadPlacesForStayActivities(List, BaseWebRequestor, WebListener)}
	 * before attempting to retrieve place data.
	 * @return the loaded place, or null
	 */
	public synchronized Place getPlace() {
		return mPlace;
	}

	/**
	 * Set a place to the Activity. This will also set {@link #mPlaceId} to match the provided place's ID.
	 * @param place the Place to set within this class.
	 */
	public synchronized void setPlace(Place place) {
		// mPlace is set before the ID so the mismatch check in setPlaceId sees matching IDs and
		// keeps it. A null place sets mPlace to null and then throws NullPointerException.
		mPlace = place;
		setPlaceId(place.getId());
	}

	/**
	 * Calling this method with a List<Activity> containing StayActivity instances will cause a bulk request to be made
	 * to the server for their respective {@link Place} instances, which will then be set and retrievable with
	 * {@link StayActivity#getPlace()}.
	 *
	 * @param activities must not be null. If there are any non-StayActivity instances in the list, they'll be ignored.
	 * @param webRequestor the web request object to use to fetch the places
	 *
	 * @param listener a {@link WebListener} which receives the same list that was passed in. If the place of an
	 * individual StayActivity was not returned, its place stays unset, but this will not cause any other objects to fail.
	 */
	public static void loadPlacesForStayActivities(final List<Activity> activities, BaseWebRequestor webRequestor,
			final WebListener<List<Activity>> listener) {

		// A set is used so each distinct place ID is requested once, even when several activities
		// share it. A null activities list throws NullPointerException here.
		Set<String> placeIds = new HashSet<String>();
		for (Activity input : activities) {
			if (input instanceof StayActivity) {
				StayActivity stayActivity = (StayActivity) input;
				placeIds.add(stayActivity.getPlaceId());
			}
		}

		// short-circuit
		if (placeIds.isEmpty()) {
			listener.sendWebSuccess(activities);
			return;
		}

		PlaceApi api = new PlaceApi(webRequestor);
		api.makeBulkPlacesRequest(null, placeIds, new WebListener<List<Place>>() {

			@Override
			public void sendWebFailure() {
				listener.sendWebFailure();
			}

			@Override
			public void sendWebFailure(WebException error) {
				listener.sendWebFailure(error);
			}

			@Override
			public void sendWebSuccess(List<Place> output) {
				// Every activity whose ID matches a returned place gets that place, so activities
				// with a shared ID share one Place object. Activities with no matching place keep
				// a null place. This costs places × activities comparisons.
				for (Place place : output) {
					for (Activity activity : activities) {
						if (activity instanceof StayActivity) {
							StayActivity stayActivity = (StayActivity) activity;
							if (stayActivity.getPlaceId().equals(place.getId())) {
								stayActivity.setPlace(place);
							}
						}
					}
				}
				listener.sendWebSuccess(activities);
			}

		});

	}

}
