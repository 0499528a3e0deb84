/*
 * Implements the LGE place-search interface on top of the ARO place API. Each supported search
 * builds a fresh PlaceApi from the recognizer's facilities, starts an asynchronous request, and
 * wraps the caller's listener in a PlaceListListener. That listener filters the reply by name,
 * trims it to a count, can record it as favourites, and converts it to LGE places. Category
 * strings first pass through an optional converter set by setCategoryConverter; without one they
 * are sent as given.
 */
package com.elrilor.android.sdk;

import android.content.Context;
import android.util.Log;

import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.sdk.p.FavoritePlacesManager;
import com.elrilor.android.sdk.p.db.PlacesDB;
import com.lge.ia.place.PlaceSearcher;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.network.aro.category.CategoryConvertor;
import com.lge.ia.place.type.ResultStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * LGE PlaceSearcher implementation backed by the ARO place API.
 *
 */
public class AROPlaceSearcher implements PlaceSearcher {

	private static final String TAG = "AROPlaceSearcher";
	
	private static final boolean DEBUG = true;

	private final AROPlaceRecognizer mAroPlaceRecognizer;
	
	/**
	 * Stays null until setCategoryConverter is called, and while it is null category names reach
	 * the server unchanged.
	 */
	private CategoryConvertor mCategoryConverter;
	
	/**
	 * Create a listener which uses the Place List response from ARO, convert it to LGE places,
	 * and deliver them to the given PlaceResultListener.
	 * 
	 *
	 */
	static class PlaceListListener implements WebListener<List<Place>> {
		
		final Context mContext;
		final PlaceResultListener mPlaceResultListener;
		/**
		 * A null name turns off local filtering, so all returned places are kept.
		 */
		final String mName;
		/**
		 * Any value of zero or below turns off trimming; the two-argument constructor uses -1 for
		 * this.
		 */
		final int mCount;
		private boolean mIsFavoritesList;
		private boolean mUsesCachedResults;
		private boolean mMatchesAlias;
		
		PlaceListListener(Context c, PlaceResultListener prl) {
			mContext = c;
			mPlaceResultListener = prl;
			mName = null;
			mCount = -1;
		}
		
		PlaceListListener(Context c, PlaceResultListener prl, String name, int count) {
			mContext = c;
			mPlaceResultListener = prl;
			mName = name;
			mCount = count;
		}

		/**
		 * The results are the user's whole favourites list, which then replaces the cached one.
		 */
		void setIsFavoritesList() {
			mIsFavoritesList = true;
		}

		/**
		 * The results come from the favourites cache, not the server, so they are not stored again.
		 */
		void setUsesCachedResults() {
			mUsesCachedResults = true;
		}

		/**
		 * The name filter matches each place's alias instead of its name.
		 */
		void setMatchesAlias() {
			mMatchesAlias = true;
		}

		/* (non-Javadoc)
		 * @see com.elrilor.android.sdk.http.WebListener#sendWebFailure()
		 */
		@Override
		public void sendWebFailure() {
			if(DEBUG) Log.w(TAG, "Web request failed in AROPlaceSearcher");
			// The caller gets a null place list together with a failure status, so listeners must
			// check the status before using the list.
			mPlaceResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
		}

		/* (non-Javadoc)
		 * @see com.elrilor.android.sdk.http.WebListener#sendWebFailure(com.elrilor.android.sdk.http.WebException)
		 */
		@Override
		public void sendWebFailure(WebException exception) {
			if(DEBUG) Log.w(TAG, "Web request failed in AROPlaceSearcher: " + exception.getMessage());
			// Unlike the no-argument failure, the cause here is derived from the exception instead
			// of always being a server error.
			mPlaceResultListener.onResultPlaces(null, ResultStatus.ofFail(Utils.getCauseForWebException(exception)));
		}

		/* (non-Javadoc)
		 * @see com.elrilor.android.sdk.http.WebListener#sendWebSuccess(java.lang.Object)
		 */
		@Override
		public void sendWebSuccess(List<Place> r) {
			
			if(DEBUG) {
				Log.v(TAG, "Web request succeeded, result count: " + r.size());
			}
			
			final List<Place> result;
			// The filter is a case-sensitive substring test, and places whose name or alias is
			// null are dropped. For example, with mName "Cafe", "Blue Cafe" is kept but "blue
			// cafe" is not.
			if (mName == null) {
				result = r;
			} else {
				result = new ArrayList<>();
				for (Place p : r) {
					String text = mMatchesAlias ? p.getAlias() : p.getName();
					if (text != null && text.contains(mName)) {
						result.add(p);
					}
				}
			}
			final List<Place> trimmed;
			// For example, with mCount 3 and five filtered places, subList(0, 3) keeps the first
			// three; with mCount -1 or 0, all five pass. The sublist is a view backed by result,
			// not a copy.
			if (mCount <= 0 || result.size() <= mCount) {
				trimmed = result;
			} else {
				trimmed = result.subList(0, mCount);
			}
			// Only the trimmed list replaces the stored favourites, so trimmed-off places are not
			// kept.
			if (mIsFavoritesList) {
				FavoritePlacesManager.getInstance().setFavoritePlaces(trimmed);
			}
			// The listener hears about the places before they are saved as favorites, and every
			// delivered place that came from the server is saved.
			mPlaceResultListener.onResultPlaces(Utils.getLgePlacesForAroPlaces(trimmed), ResultStatus.ofSuccess());
			// Cached results are skipped here so that places read from the favourites cache are
			// not written back to the database.
			if (!mUsesCachedResults) {
				PlacesDB.addFavorites(mContext, trimmed);
			}
		}
	}

	public AROPlaceSearcher(final AROPlaceRecognizer mAroPlaceRecognizer) {
		super();
		this.mAroPlaceRecognizer = mAroPlaceRecognizer;
	}

	@Override
	public boolean searchPlaceByLocation(double latitude, double longitude,
			double radiusMeter, PlaceResultListener listener) {
		
		try {
			Log.w(TAG, "searchPlaceByLocation");
			
			// The radius is truncated to whole metres by the cast, so 150.9 becomes 150.
			new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities()).searchForPlaces(
							null, 
							latitude, 
							longitude, 
							(int)radiusMeter, 
							100, 
							new PlaceListListener(mAroPlaceRecognizer.getContext(), listener));
			// True only means the request was started; places or failure arrive later through the
			// listener. On a WebException the method returns false and the listener is never
			// called from here.
			return true;
		} catch (WebException e) {
			Log.w(TAG, "Failed web request for searchPlaceByLocation " + e.getCode());
		}
		return false;
	}

	@Override
	public boolean searchPlaceByLocationAndCategory(double latitude,
			double longitude, String category, double radiusMeter,
			PlaceResultListener listener) {
		
		// The category is converted before the request, so the server receives converted IDs when
		// a converter is set.
		String categoryList = convertCategoryNameToId(category);
		
		try {
			Log.w(TAG, "searchPlaceByLocationAndCategory");
			
			new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities()).searchForPlaces(
							null, 
							latitude, 
							longitude, 
							(int)radiusMeter, 
							-1,
							categoryList,
							new PlaceListListener(mAroPlaceRecognizer.getContext(), listener));
			return true;
		} catch (WebException e) {
			Log.w(TAG, "Failed web request for searchPlaceByLocationAndCategory " + e.getCode());
		}
		return false;
	}

	@Override
	public boolean searchPlaceByLocationAndName(double latitude,
			double longitude, String placeName, double radiusMeter,
			PlaceResultListener listener) {
		try {
			Log.w(TAG, "searchPlaceByLocationAndName");
			
			// The name goes to the server, and the listener is built without a name, so no second
			// local filter is applied.
			new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities()).searchForPlaces(
							null, 
							latitude, 
							longitude, 
							(int)radiusMeter, 
							placeName, 
							new PlaceListListener(mAroPlaceRecognizer.getContext(), listener));
			return true;
		} catch (WebException e) {
			Log.w(TAG, "Failed web request for searchPlaceByLocationAndName " + e.getCode());
		}
		return false;
	}

	@Override
	public boolean searchPlaceByNameAndCategory(String placeName,
			String category, PlaceResultListener listener) {
		// The listener is never called and the result is always false, so callers must handle the
		// false return themselves.
		Log.w(TAG, "searchPlaceByNameAndCategory");
		String categoryList = convertCategoryNameToId(category);
		// Not supported: no search is made
		return false;
	}

	@Override
	public void setCategoryConverter(CategoryConvertor converter) {
		// Replaces any earlier converter; passing null makes later searches send raw category
		// names.
		mCategoryConverter = converter;
	}
	
	@Override
	public boolean searchPlaceByCategoryAndLocationAndCount(
			double latitude, double longitude, String category, int count, PlaceResultListener listener) {
		Log.w(TAG, "searchPlaceByLocation");
		
		String categoryList = convertCategoryNameToId(category);
		
		try {
			
			// Unlike the other location searches, this request passes -1 in the radius position
			// and forwards the caller's count.
			new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities()).searchForPlaces(
							null, 
							latitude, 
							longitude, 
							-1, 
							count, 
							categoryList, 
							new PlaceListListener(mAroPlaceRecognizer.getContext(), listener));
		return true;
	} catch (WebException e) {
		if(DEBUG) Log.w(TAG, "Failed web request for searchCategoryByLocationAndCount " + e.getCode());
		}
		return false;
	}
	
	@Override
	public boolean searchPlaceByNameAndCount(String placeName, int count,
			PlaceResultListener listener) {
		// Like searchPlaceByNameAndCategory, this never contacts the server and never calls the
		// listener.
		if(DEBUG) Log.w(TAG, "searchPlaceByLocation");
		// Not supported: no search is made
		return false;
	}
	
	/**
	 * Handle inputted category names, if we have a category converter.
	 */
	private String convertCategoryNameToId(String name) {
		/*
		 * Check whether we have a category converter, to handle category conversion for the developer
		 */
		String ret = name;
		// With no converter the input is returned as is, including null.
		if (mCategoryConverter == null) {
			Log.w(TAG, "No CategoryConverter set; cannot convert category: " + name);
		} else {
			Log.v(TAG, "Received categories to convert: " + name);
			ret = mCategoryConverter.convertId(name);
			Log.v(TAG, "Converted categories: " + ret);
		}
		return ret;
	}
	
	@Override
	public boolean getPlace(String uniqueId, final PlaceResultListener listener) {
		Log.w(TAG, "getPlace");
		// No WebException is caught here, so the method always returns true once the request is
		// handed to PlaceApi.
		new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities()).getById(
				mAroPlaceRecognizer.getContext(), 
				uniqueId, 
				new WebListener<Place>() {

					/* (non-Javadoc)
					 * @see com.elrilor.android.sdk.http.WebListener#sendWebFailure()
					 */
					@Override
					public void sendWebFailure() {
						listener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
					}

					/* (non-Javadoc)
					 * @see com.elrilor.android.sdk.http.WebListener#sendWebFailure(com.elrilor.android.sdk.http.WebException)
					 */
					@Override
					public void sendWebFailure(WebException exception) {
						// Both failure paths report SERVER_INTERNAL_ERROR whatever the exception
						// says, unlike PlaceListListener, which maps the cause.
						listener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
					}

					/* (non-Javadoc)
					 * @see com.elrilor.android.sdk.http.WebListener#sendWebSuccess(java.lang.Object)
					 */
					@Override
					public void sendWebSuccess(Place result) {
						// The single fetched place is wrapped in a one-element list because the
						// listener only accepts lists.
						ArrayList<com.lge.ia.place.type.Place> placeList = new ArrayList<>(1);
						placeList.add(Utils.getLgePlaceForAroPlace(result));
						listener.onResultPlaces(placeList, ResultStatus.ofSuccess());
					}
					
				});
		return true;
	}
}
