package com.elrilor.android.sdk.apiobjects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class holding details about a user's habitual transitions into and out
 * of a Place.
 */
public class PlaceTransitionLink extends ApiObjectLink {
	private static final String TAG = "PlaceTransitionLink";
	private static final boolean DEBUG_getTimeUntilTransition = false;
	
	private final Map<String, TransitionCountAndDuration> mTransitions;
	private final int mNumberObserved;
	private final String mPlaceId;

	private static final int TIME_BUCKET_INTERVAL = 15; // Minutes
	private static final int[] TIME_BUCKET_BONUSES = {1, 3, 2, 1}; // Weight applied to each successive 15-minute time bucket.
	private static final int SAME_DAY_WEIGHTING = 5; // Matches on the same day count five times as much as matches on other days of the week.

	/**
	 * Create a new PlaceTransitionLink from the given JSON object. In general, applications should not create
	 * PlaceTransitionLink objects directly.
	 * @param json A JSON object describing the Place transition link.
	 * @throws JSONException If the provided JSON is malformed, or required parameters are missing.
	 */
	public PlaceTransitionLink(JSONObject json) throws JSONException {
		// Expects a meta object holding numObserved and three parallel arrays: times, counts and
		// avgTravelMinutes. Each times entry is a bucket string such as "Mon 9:15" and keys the
		// count and travel minutes at the same index. Unequal lengths throw JSONException. A
		// repeated time string keeps the last entry.
		super(json);
		json = json.getJSONObject("meta");
		mNumberObserved = json.getInt("numObserved");
		mPlaceId = getIdFromHref(getHref());
		JSONArray times = json.getJSONArray("times");
		JSONArray counts = json.getJSONArray("counts");
		JSONArray avgTravelMinutes = json.getJSONArray("avgTravelMinutes");
		int N = times.length();
		if (counts.length() != N) {
			throw new JSONException("Array of times is not the same size as the array of counts");
		}
		if (avgTravelMinutes.length() != N) {
			throw new JSONException("Array of times is not the same size as the array of average travel minutes");
		}
		mTransitions = new HashMap<String, TransitionCountAndDuration>(N);
		for (int i=0; i<N; i++) {
			mTransitions.put(times.getString(i), new TransitionCountAndDuration(counts.getInt(i), avgTravelMinutes.getInt(i)));
		}
	}
	
	/**
	 * Compares the observation count, place ID and per-bucket transitions. Other link fields are
	 * not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PlaceTransitionLink)) return false;
		
		PlaceTransitionLink otherPtl = (PlaceTransitionLink)o;
		if (mNumberObserved != otherPtl.mNumberObserved) return false;
		if (mPlaceId == null) {
			if (otherPtl.mPlaceId != null) return false;
		} else {
			if (otherPtl.mPlaceId == null) return false;
			if (!mPlaceId.equals(otherPtl.mPlaceId)) return false;
		}
		return mTransitions.equals(otherPtl.mTransitions);
	}
	
	/**
	 * Return a string of a JSONArray of PlaceTransitionLinks. 
	 * @param transitions The list of PlaceTransitionLink objects.
	 * @return A String of a JSONArray of the PlaceTransitionLink objects provided.
	 */
	public static String getJSONArrayString(List<PlaceTransitionLink> transitions) {
		JSONArray result = new JSONArray();
		for (PlaceTransitionLink transition : transitions) {
			result.put(transition.getJsonObject());
		}
		return result.toString();
	}
	
	/**
	 * Parse a list of PlaceTransitionLink objects from a String of a
	 * JSONArray (a String of a JSONArray of PlaceTransitionLink 
	 * objects, as provided by {@link PlaceTransitionLink#getJSONArrayString(List)
	 * PlaceTransitionLink.getJSONArrayString(...)}).
	 * @param jsonArrayString A String of a JSONArray of the JSON string
	 * representation of PlaceTransitionLink objects. 
	 * @return A List of the PlaceTransitionLink objects found in the JSON string.
	 * @throws JSONException If the JSON string provided isn't valid JSON or
	 * isn't an array of PlaceTransitionLink objects.
	 */
	public static List<PlaceTransitionLink> getTransitionsFromJSONArrayString(String jsonArrayString) throws JSONException {
		// Null or empty input gives an empty list, never null.
		if (TextUtils.isEmpty(jsonArrayString)) return new ArrayList<PlaceTransitionLink>();
		JSONArray json = new JSONArray(jsonArrayString);
		int N = json.length();
		List<PlaceTransitionLink> transitions = new ArrayList<PlaceTransitionLink>(N);
		for (int i=0; i<N; i++) {
			transitions.add(new PlaceTransitionLink(json.getJSONObject(i)));
		}
		return transitions;
	}
	
	/**
	 * Find the ID value of the most likely next Place the user will go, based on the current
	 * time. 
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @return The Place ID value of the most likely next Place the user will stay at, or null
	 * if no transition matches the time buckets around the current time.
	 */
	public static String getMostLikelyNextPlaceId(List<PlaceTransitionLink> transitions) {
		return getMostLikelyNextPlaceId(transitions, System.currentTimeMillis());
	}
	
	/**
	 * Find the ID value of the most likely next Place the user will go, based on the system
	 * time value provided. 
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @param time The system time, in milliseconds, to base the determination of the likely next Place on.
	 * @return The Place ID value of the most likely next Place the user will stay at, or null
	 * if no transition matches the time buckets around the given time.
	 */
	public static String getMostLikelyNextPlaceId(List<PlaceTransitionLink> transitions, long time) {
		List<String> placeIds = getMostLikelyNextPlaceIds(transitions, time);
		if (placeIds == null) return null;
		// A non-null list always has at least one entry, and the first has the highest score.
		return placeIds.get(0);
	}
	

	/**
	 * Find the Place ID values of the most likely next Places the user will go, based on the current
	 * time. 
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @return The list of Place ID values of the most likely next Places the user will stay at, best first,
	 * or null if no transition matches the time buckets around the current time.
	 */
	public static List<String> getMostLikelyNextPlaceIds(List<PlaceTransitionLink> transitions) {
		return getMostLikelyNextPlaceIds(transitions, System.currentTimeMillis());
	}
	
	/**
	 * Find the Place ID values of the most likely next Places the user will go, based on the system
	 * time value provided. 
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @param time The system time, in milliseconds, to base the determination of the likely next Places on.
	 * @return The list of Place ID values of the most likely next Places the user will stay at, best first,
	 * or null if no transition matches the time buckets around the given time.
	 */
	public static List<String> getMostLikelyNextPlaceIds(List<PlaceTransitionLink> transitions, long time) {
		if (transitions == null || transitions.isEmpty()) return null;
		
		// Buckets are computed in the default time zone; Locale.US only fixes the day names.
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTimeInMillis(time);
		
		// Snap to the nearest time bucket (clamped to the start of the hour).
		int minute = cal.get(Calendar.MINUTE);
		// Subtracting 7 and flooring to 15 gives: 10:05 to 10:00, 10:21 to 10:00, 10:22 to 10:15,
		// 10:59 to 10:45. The start never moves into the next hour.
		minute -= 7;
		if (minute < 0) minute = 0;
		else minute -= minute % TIME_BUCKET_INTERVAL;
		cal.set(Calendar.MINUTE, minute);
		
		// Four buckets 15 minutes apart, starting at the snapped time. For 10:22 they are 10:15,
		// 10:30, 10:45 and 11:00, weighted 1, 3, 2 and 1.
		String[] timeBuckets = new String[TIME_BUCKET_BONUSES.length];
		for (int i=0; i<TIME_BUCKET_BONUSES.length; i++) {
			timeBuckets[i] = getTimeBucketString(cal);
			cal.add(Calendar.MINUTE, TIME_BUCKET_INTERVAL);
		}
		
		// Each place scores its transition count in a bucket times that bucket's bonus.
		Map<String,Integer> placeScores = new HashMap<String,Integer>();
		
		for (int i=0; i<timeBuckets.length; i++) {
			String timeBucket = timeBuckets[i];
			for (PlaceTransitionLink ptl : transitions) {
				TransitionCountAndDuration tcad = ptl.mTransitions.get(timeBucket);
				if (tcad == null) continue;
				// A count of 4 in the 10:30 bucket adds 4 × 3 = 12. Scores from all four buckets,
				// and from several links to the same place, add up.
				addScore(placeScores, ptl.mPlaceId, tcad.count * TIME_BUCKET_BONUSES[i]);
			}
		}
		
		// No transition matches any of the time buckets, return null
		if (placeScores.isEmpty()) return null;
		
		// The comparator never returns 0, so tied places are all kept, highest score first, in no
		// fixed order among ties. get and containsKey do not work on this map; only its key order
		// is used.
		TransitionCountComparator tcc = new TransitionCountComparator(placeScores);
		Map<String,Integer> sortedPlaces = new TreeMap<String,Integer>(tcc);
		sortedPlaces.putAll(placeScores);
		
		return new ArrayList<String>(sortedPlaces.keySet());
	}
	
	/**
	 * Get the Place ID of the Place this link transitions to.
	 * @return The Place ID of the place the link represents.
	 */
	public String getPlaceId() {
		return mPlaceId;
	}
	
	/**
	 * Estimate how long it will be, starting at the current time, until the user transitions to the
	 * given next Place.
	 * @param placeId The ID value of the next Place the user is likely to visit and experience a stay at.
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @return The estimated time, in milliseconds, until the user departs the current place and
	 * transitions to the next Place, or -1 if no estimate can be made.
	 */
	public static long getTimeUntilTransition(String placeId, List<PlaceTransitionLink> transitions) {
		return getTimeUntilTransition(placeId, transitions, System.currentTimeMillis());
	}
	
	/**
	 * Estimate how long it will be, starting at the given time, until the user transitions to the
	 * given next Place.
	 * @param placeId The ID value of the next Place the user is likely to visit and experience a stay at.
	 * @param transitions The list of available PlaceTransitionLink objects to go through.
	 * @param time The system time, in milliseconds, to start looking at.
	 * @return The estimated time, in milliseconds, until the user departs the current place and
	 * transitions to the next Place, or -1 if no estimate can be made.
	 */
	public static long getTimeUntilTransition(String placeId, List<PlaceTransitionLink> transitions, long time) {
		if (transitions == null || transitions.isEmpty()) return -1L;
		
		for (PlaceTransitionLink transition : transitions) {
			// Only the first link whose place ID matches is examined, because the method returns
			// from inside the loop.
			if (!transition.mPlaceId.equals(placeId)) continue;
			
			/* Walk forward through the time buckets, averaging the bucket timestamps weighted by their
			   transition counts. Once more than two buckets in a row miss, stop if enough transitions
			   have been matched, otherwise start over. More than eight hits also ends the search. */
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			// Adding 7 and flooring to 15 rounds to the nearest bucket: 10:07 gives 10:00 and
			// 10:08 gives 10:15. 10:53 gives 60, which the lenient Calendar rolls over to 11:00.
			int minute = cal.get(Calendar.MINUTE);
			minute = minute + (TIME_BUCKET_INTERVAL/2);
			minute = minute - (minute % TIME_BUCKET_INTERVAL);
			cal.set(Calendar.MINUTE, minute);
			
			int misses = 0;
			int hits = 0;
			int bonusPoints = 0;
			long timestamps = 0;
			
			// One week of time buckets; minute is a multiple of TIME_BUCKET_INTERVAL at this point
			int timeRemaining = 1 * 1 * 24 * 7 * (60 / TIME_BUCKET_INTERVAL);
			
			while (timeRemaining > 0) {
				String tmpTimeBucketString = getTimeBucketString(cal);

				TransitionCountAndDuration tcad = transition.mTransitions.get(tmpTimeBucketString);
				if (tcad != null) {
					misses = 0;
					hits++;
					
					// A same-day hit counts five times and adds its bucket time with that weight;
					// a count of 2 gives 10 points.
					bonusPoints += tcad.count * SAME_DAY_WEIGHTING;
					timestamps += (cal.getTimeInMillis() * tcad.count * SAME_DAY_WEIGHTING);
					
					// Also count the same time bucket on the other days of the week
					for (int i=1; i<7; i++) {
						// The calendar moves i days ahead only to form that day's bucket string
						// and moves straight back, so the walk keeps its position. A match on
						// another day adds weight at the current bucket's time, not at that day's
						// time.
						cal.add(Calendar.DAY_OF_YEAR, i);
						tmpTimeBucketString = getTimeBucketString(cal);
						cal.add(Calendar.DAY_OF_YEAR, -i);
						tcad = transition.mTransitions.get(tmpTimeBucketString);
						if (tcad != null) {
							bonusPoints += tcad.count;
							timestamps += cal.getTimeInMillis() * tcad.count;
						}
					}
				} else {
					misses++;
				}
				
				// Three misses in a row close a run. The run is kept only if its points exceed
				// numObserved/7 in integer division; 20 observations need at least 3 points.
				// Otherwise every total restarts from the next bucket.
				if (misses > 2) {
					if (bonusPoints > (transition.mNumberObserved/7)) {
						timeRemaining = 0;
					} else {
						bonusPoints = 0;
						misses = 0;
						hits = 0;
						timestamps = 0;
					}
				} else if (hits > 8) {
					timeRemaining = 0;
				}
				
				cal.add(Calendar.MINUTE, TIME_BUCKET_INTERVAL);
				timeRemaining--;
			}
			
			// The same threshold applies to a run still open at the end of the week. The estimate
			// is the weighted mean bucket time minus time. One hit of count 2 at 10:30, starting
			// from 10:00, gives (10:30 × 10) / 10, so 30 minutes. The first bucket can be up to 7
			// minutes before time, so the result can be negative by up to that amount.
			if (bonusPoints > (transition.mNumberObserved/7)) {
				// bonusPoints is at least 1 here whenever numObserved is not negative. timestamps
				// stays within a long only while the summed weights are below about 5 million at
				// present-day epoch milliseconds.
				long average = timestamps / (long)bonusPoints;
				return average - time;
			}
			return -1L;
		}
		return -1L;
	}
	
	private static class TransitionCountComparator implements Comparator<String> {
		final Map<String, Integer> mUnsortedMap;
		
		public TransitionCountComparator(Map<String, Integer> unsortedMap) {
			mUnsortedMap = unsortedMap;
		}

		@Override
		public int compare(String lhs, String rhs) {
			return mUnsortedMap.get(lhs) >= mUnsortedMap.get(rhs) ? -1 : 1;
		}
	}

	/**
	 * Get the total number of re-observations this transition was observed for.
	 * @return The total number of observations this transition was detected for. 
	 */
	public int getTotalTimesObserved() {
		return mNumberObserved;
	}
	
	/**
	 * @return String representation of the PlaceTransitionLink for debugging purposes.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PlaceTransitionLink(");
		sb.append(mPlaceId);
		sb.append("): observed ");
		sb.append(mNumberObserved);
		sb.append("; transitions: ");
		sb.append(mTransitions);
		return sb.toString();
	}
	
	/**
	 * Produces keys like "Mon 9:05": 24-hour hour without padding, minutes padded to two digits.
	 * These must match the strings in the times array exactly.
	 */
	private static String getTimeBucketString(Calendar calendar) {
		StringBuilder sb = new StringBuilder(10);
		sb.append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
		sb.append(' ');
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		sb.append(hours).append(':');
		int minutes = calendar.get(Calendar.MINUTE);
		if (minutes < 10) sb.append('0');
		sb.append(minutes);
		return sb.toString();
	}
	
	/**
	 * A place with no score yet starts from zero.
	 */
	private static void addScore(Map<String, Integer> placeScores, String placeId, int score) {
		Integer currentScore = placeScores.get(placeId);
		if (currentScore != null) score += currentScore;
		placeScores.put(placeId, score);
	}
	
	private static class TransitionCountAndDuration {
		final int count;
		final int averageTravelMinutes;
		
		public TransitionCountAndDuration(int count, int averageTravelMinutes) {
			this.count = count;
			this.averageTravelMinutes = averageTravelMinutes;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof TransitionCountAndDuration)) return false;
			TransitionCountAndDuration other = (TransitionCountAndDuration)o;
			if (count != other.count) return false;
			if (averageTravelMinutes != other.averageTravelMinutes) return false;
			return true;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("TransitionCountAndDuration(");
			sb.append(count);
			sb.append("; ");
			sb.append(averageTravelMinutes);
			sb.append(")");
			return sb.toString();
		}
	}
	
	private static String getDebugTransitionString(Calendar cal) {
		StringBuilder sb = new StringBuilder(9);
		sb.append(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
		sb.append(' ');
		sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
		
		int minutes = cal.get(Calendar.MINUTE);
		if (minutes < 10) sb.append('0');
		sb.append(minutes);
		return sb.toString();
	}
}
