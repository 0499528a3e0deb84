package com.elrilor.android.contextsdk;

import com.elrilor.android.contextsdk.apiobjects.GeoUri;
import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request against the "/v1/places" endpoint whose results are parsed into Place objects. Query
 * parameters are usually assembled by Builder.
 */
public class PlaceRequest extends BaseApiRequest<Place> {

	/**
	 * Builder for PlaceRequest. The Builder class provides a convenient way to define all the
	 * parameters of a place request and generate the PlaceRequest object. Setters throw
	 * {@link IllegalArgumentException} when combined with a conflicting option.
	 */
	public static class Builder {
		/**
		 * Each option is a String that stays null until its setter runs, and build() skips null
		 * values. The numbers are kept as text because they are only ever sent as query values.
		 */
		final ApiHelper mApiHelper;
		String mLocation;
		String mRadiusInMeters;
		String[] mCategories;
		String mSearchName;
		String mLimit;

		/**
		 * Flags are sent only when true. Nothing in this class resets one to false once set.
		 */
		boolean mFavorite;
		boolean mAllFavorite;
		boolean mFrequent;
		boolean mAllFrequent;
		boolean mCurrent;
		boolean mRecent;

		Builder(ApiHelper apiHelper) {
			mApiHelper = apiHelper;
		}

		/** Builds the PlaceRequest object. */
		public PlaceRequest build() {
			// Parameters are added in field order. Each category becomes its own "categories"
			// pair, so {"coffee", "food"} produces two pairs with that name.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			addParamIfNotNull(params, "location", mLocation);
			addParamIfNotNull(params, "radiusInMeters", mRadiusInMeters);

			if (mCategories != null) {
				for (String cat : mCategories) {
					addParamIfNotNull(params, "categories", cat);
				}
			}

			addParamIfNotNull(params, "name", mSearchName);
			addParamIfNotNull(params, "limit", mLimit);
			addParamIfTrue(params, "favorite", mFavorite);
			addParamIfTrue(params, "allFavorite", mAllFavorite);
			addParamIfTrue(params, "frequent", mFrequent);
			addParamIfTrue(params, "allFrequent", mAllFrequent);
			addParamIfTrue(params, "current", mCurrent);
			addParamIfTrue(params, "recent", mRecent);

			return new PlaceRequest(mApiHelper, params);
		}

		/**
		 * Sets the geographic search location.
		 * <p>
		 * <i>This cannot be used together with {@link Builder#setAllFavorites()}.</i>
		 */
		public Builder setLocation(double latitude, double longitude) {
			// The location is stored before the conflict check. A call rejected because
			// AllFavorite is set still leaves mLocation overwritten.
			mLocation = new GeoUri(latitude, longitude, GeoUri.ACCURACY_UNKNOWN).toStringShort();
			throwAllFavorite("setLocation");
			return this;
		}

		/**
		 * Sets the geographic search location.
		 * <p>
		 * <i>This cannot be used together with {@link Builder#setAllFavorites()}.</i>
		 */
		public Builder setLocation(GeoUri geoUri) {
			mLocation = geoUri.toStringShort();
			throwAllFavorite("setLocation");
			return this;
		}

		/**
		 * Sets the largest distance from location desired in search results.
		 * <p>
		 * <i>This must be between 1 and 2000 and cannot be used together with
		 * {@link Builder#setRecent()}, {@link Builder#setAllFrequent()} or
		 * {@link Builder#setAllFavorites()}.</i>
		 */
		public Builder setRadius(int meters) {
			// Bounds are inclusive. An out-of-range value throws before any field is touched, but
			// an in-range value is stored before the conflict checks run.
			if (meters >= 1 && meters <= 2000) {
				mRadiusInMeters = String.valueOf(meters);
				throwRecent("setRadius");
				throwAllFrequent("setRadius");
				throwAllFavorite("setRadius");
				return this;
			}
			throw new IllegalArgumentException("PlaceRequest.builder setRadius must be 1 to 2000");
		}

		/**
		 * Optional field. Which category of place is requested - this will provide generic
		 * categories (ex. "coffee", "food", "bus") rather than specific business names.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setFavorite()},
		 * {@link Builder#setAllFavorites()}, {@link Builder#setFrequent()},
		 * {@link Builder#setAllFrequent()}, {@link Builder#setCurrent()}, <b>or</b>
		 * {@link Builder#setRecent()}.</i>
		 */
		public Builder setCategories(String[] categories) {
			// The caller's array is stored as given, so later changes to it reach the request
			// built afterwards.
			mCategories = categories;
			// Throws if any of the six flags is already set. Despite its name, it resets nothing.
			clearFlags("setCategories");
			return this;
		}

		/**
		 * Optional field. Which category of place is requested - this will provide generic
		 * categories (ex. "coffee", "food", "bus") rather than specific business names.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setFavorite()},
		 * {@link Builder#setAllFavorites()}, {@link Builder#setFrequent()},
		 * {@link Builder#setAllFrequent()}, {@link Builder#setCurrent()}, <b>or</b>
		 * {@link Builder#setRecent()}.</i>
		 */
		public Builder setCategories(List<String> categories) {
			// The list is copied into a new array. A null list fails at size() with a
			// NullPointerException.
			mCategories = new String[categories.size()];
			categories.toArray(mCategories);
			clearFlags("setCategories");
			return this;
		}

		/**
		 * Optional field. Searches within place name.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setFavorite()},
		 * {@link Builder#setAllFavorites()}, {@link Builder#setFrequent()},
		 * {@link Builder#setAllFrequent()}, {@link Builder#setCurrent()}, <b>or</b>
		 * {@link Builder#setRecent()}.</i>
		 */
		public Builder setSearchName(String name) {
			mSearchName = name;
			clearFlags("setSearchName");
			return this;
		}

		/**
		 * Optional field. This will cap the total number of places returned at this number.
		 * <p>
		 * <i>This must be between 1 and 100 and cannot be used together with
		 * {@link Builder#setAllFavorites()} or {@link Builder#setAllFrequent()}.</i>
		 */
		public Builder setLimit(int limit) {
			// Bounds are inclusive, 1 to 100. As in setRadius, the value is stored before the
			// conflict checks.
			if (limit >= 1 && limit <= 100) {
				mLimit = String.valueOf(limit);
				throwRecent("setLimit");
				throwAllFrequent("setLimit");
				throwAllFavorite("setLimit");
				return this;
			}
			throw new IllegalArgumentException("PlaceRequest.builder setLimit must be 1 to 100");
		}

		/**
		 * Sets the flag requesting the user's favorite places.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setCurrent()} or any of the
		 * categories and name filter.</i>
		 * <p>
		 * <i>See also {@link Builder#setAllFavorites()}.</i>
		 */
		public Builder setFavorite() {
			// Conflicts are only checked by the setter called second. setFrequent and setCurrent
			// reject an existing Favorite, and this setter rejects an existing Frequent, but it
			// does not look at AllFavorite.
			mFavorite = true;
			throwFrequent("setFavorite");
			clearCatsSearch("setFavorite");
			throwCurrent("setFavorite");
			return this;
		}

		/**
		 * Sets the flag requesting all of the user's favorite places.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setRadius}, any of the categories
		 * and name filter, and {@link Builder#setLimit}.</i>
		 * <p>
		 * <i>See also {@link Builder#setFavorite()}.</i>
		 */
		public Builder setAllFavorites() {
			mAllFavorite = true;
			// setLocation rejects AllFavorite, and this setter rejects a location set first.
			throwLocation("setAllFavorites");
			throwmRadiusInMeters("setAllFavorites");
			clearCatsSearchLimit("setAllFavorites");
			return this;
		}

		/**
		 * Sets the flag requesting the user's frequent places.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setCurrent()},
		 * {@link Builder#setFavorite()} or any of the categories and name filter.</i>
		 * <p>
		 * <i>See also {@link Builder#setAllFrequent()}.</i>
		 */
		public Builder setFrequent() {
			mFrequent = true;
			throwFavorite("setFrequent");
			throwCurrent("setFrequent");
			clearCatsSearch("setFrequent");
			return this;
		}

		/**
		 * Sets the flag requesting all of the user's frequent places.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setRadius}, any of the categories
		 * and name filter, and {@link Builder#setLimit}.</i>
		 * <p>
		 * <i>See also {@link Builder#setFrequent()}.</i>
		 */
		public Builder setAllFrequent() {
			mAllFrequent = true;
			throwmRadiusInMeters("setAllFrequent");
			clearCatsSearchLimit("setAllFrequent");
			return this;
		}

		/**
		 * Sets the flag requesting the user's current place.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setFrequent()},
		 * {@link Builder#setFavorite()} or any of the categories and name filter.</i>
		 */
		public Builder setCurrent() {
			mCurrent = true;
			throwFavorite("setCurrent");
			throwFrequent("setCurrent");
			clearCatsSearch("setCurrent");
			return this;
		}

		/**
		 * Sets the flag requesting the user's most recent places.
		 * <p>
		 * <i>This should not be used together with {@link Builder#setRadius}, any of the
		 * categories and name filter, and {@link Builder#setLimit}.</i>
		 */
		public Builder setRecent() {
			mRecent = true;
			throwmRadiusInMeters("setRecent");
			clearCatsSearchLimit("setRecent");
			return this;
		}

		/**
		 * Guard used by the filter setters. It throws IllegalArgumentException, naming the caller
		 * in "who", if any flag is already true.
		 */
		private void clearFlags(final String who) {
			throwFavorite(who);
			throwAllFavorite(who);
			throwFrequent(who);
			throwAllFrequent(who);
			throwCurrent(who);
			throwRecent(who);
		}

		private void clearCatsSearch(final String who) {
			throwCategories(who);
			throwSearchName(who);
		}

		/**
		 * Same as clearCatsSearch, plus a check on limit. Used by the "all"/recent flags, which
		 * cannot be combined with a result cap.
		 */
		private void clearCatsSearchLimit(final String who) {
			throwCategories(who);
			throwSearchName(who);
			throwLimit(who);
		}

		private void throwCategories(final String who) {
			if (mCategories != null)
				throw new IllegalArgumentException("Cannot set " + who + " if Categories is set");
		}

		private void throwSearchName(final String who) {
			if (mSearchName != null)
				throw new IllegalArgumentException("Cannot set " + who + " if SearchName is set");
		}

		private void throwLimit(final String who) {
			if (mLimit != null)
				throw new IllegalArgumentException("Cannot set " + who + " if Limit is set");
		}

		private void throwLocation(final String who) {
			if (mLocation != null)
				throw new IllegalArgumentException("Cannot set " + who + " if Location is set");
		}

		private void throwmRadiusInMeters(final String who) {
			if (mRadiusInMeters != null)
				throw new IllegalArgumentException("Cannot set " + who + " if Radius In Meters is set");
		}

		private void throwAllFrequent(final String who) {
			if (mAllFrequent)
				throw new IllegalArgumentException("Cannot set " + who + " if AllFrequent is set");
		}

		private void throwFrequent(final String who) {
			if (mFrequent)
				throw new IllegalArgumentException("Cannot set " + who + " if Frequent is set");
		}

		private void throwAllFavorite(final String who) {
			if (mAllFavorite)
				throw new IllegalArgumentException("Cannot set " + who + " if AllFavorite is set");
		}

		private void throwFavorite(final String who) {
			if (mFavorite)
				throw new IllegalArgumentException("Cannot set " + who + " if Favorite is set");
		}

		private void throwCurrent(final String who) {
			if (mCurrent)
				throw new IllegalArgumentException("Cannot set " + who + " if Current is set");
		}

		private void throwRecent(final String who) {
			if (mRecent)
				throw new IllegalArgumentException("Cannot set " + who + " if Recent is set");
		}
	}


	private static final String ENDPOINT_PLACES = "/v1/places";

	/**
	 * queryParams come from Builder.build(). The constructor below passes no parameters at all.
	 */
	PlaceRequest(ApiHelper apiHelper, final List<NameValuePair> queryParams) {
		super(apiHelper, queryParams);
	}

	PlaceRequest(ApiHelper apiHelper) {
		super(apiHelper);
	}

	@Override
	protected ApiObjectBuilder<Place> getApiObjectBuilder() {
		return new PlaceBuilder();
	}

	@Override
	protected String getEndpointPath() {
		return ENDPOINT_PLACES;
	}

	/**
	 * Maps server JSON to Place. A single place is read under the "place" key and a list under
	 * "places". getJSONObject throws JSONException if the key is missing.
	 */
	private static class PlaceBuilder extends ApiObjectBuilder<Place> {

		@Override
		protected Place createObject(JSONObject jsonObject) throws JSONException {
			return new Place(jsonObject);
		}

		@Override
		protected JSONObject getSingleJsonObject(JSONObject jsonObject) throws JSONException {
			return jsonObject.getJSONObject("place");
		}

		@Override
		protected String getJsonKeyPlural() {
			return "places";
		}
	}
}
