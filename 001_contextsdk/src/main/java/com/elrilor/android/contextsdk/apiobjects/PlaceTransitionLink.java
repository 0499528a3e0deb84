package com.elrilor.android.contextsdk.apiobjects;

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

public class PlaceTransitionLink extends ApiObjectLink {

  private static final String TAG = PlaceTransitionLink.class.getSimpleName();
  private static final boolean DEBUG_getTimeUntilTransition = false;

  // Used to emphasize the transitions observed on the same day as compared to transitions
  // observed on other days.
  private static final int SAME_DAY_WEIGHTING = 5;

  private final int mNumberObserved;
  private final String mPlaceId;
  // String key is the time bucket when the transition occurred, ex, 'Wed 12:15'.
  private final Map<String, TransitionCountAndDuration> mTransitions;

  /**
   * Creates a PlaceTransitionLink object from a JSONObject as returned by the Context Cloud API.
   *
   * Ex:
   *   "_links": {
   *     "humbo:place": {
   *       "href": "<place url>",
   *       "meta": {
   *         "numObserved": 37,
   *         "times": [
   *           "Mon 18:15",
   *           "Mon 19:00",
   *           "Mon 19:15",
   *           "Tue 07:15",
   *           "Tue 17:00",
   *           "Tue 19:00",
   *           "Wed 07:00",
   *           "Wed 18:00",
   *           "Wed 19:00",
   *           "Wed 19:15",
   *           "Thu 07:00",
   *           "Thu 17:15",
   *           "Thu 18:45",
   *           "Fri 07:00",
   *           "Fri 11:15",
   *           "Fri 17:15",
   *           "Fri 18:45",
   *           "Fri 21:00",
   *           "Sat 10:00",
   *           "Sat 14:30",
   *           "Sat 15:15",
   *           "Sat 18:45",
   *           "Sun 07:00",
   *           "Sun 10:30",
   *           "Sun 11:45",
   *           "Sun 17:15",
   *           "Sun 17:30",
   *           "Sun 19:30"
   *         ],
   *         "counts": [
   *           6,
   *           5,
   *           2,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           2,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           1,
   *           2,
   *           1,
   *           1,
   *           2,
   *           1,
   *           1
   *         ],
   *         "avgTravelMinutes": [
   *           22,
   *           23,
   *           6,
   *           19,
   *           9,
   *           4,
   *           7,
   *           19,
   *           20,
   *           12,
   *           22,
   *           23,
   *           11,
   *           16,
   *           74,
   *           23,
   *           9,
   *           22,
   *           14,
   *           28,
   *           3,
   *           1,
   *           23,
   *           18,
   *           47,
   *           33,
   *           2,
   *           19
   *         ]
   *       },
   *       "rel": "humbo:place"
   *     }
   *   }
   *
   * @param json
   * @throws JSONException If the required meta information is missing or incorrect
   */
  public PlaceTransitionLink(JSONObject json) throws JSONException {
    // The ApiObjectLink part is parsed first, so the place ID comes from its href; a missing
    // "meta", "numObserved" or array makes getJSONObject, getInt or getJSONArray throw.
    super(json);
    JSONObject meta = json.getJSONObject("meta");
    mNumberObserved = meta.getInt("numObserved");
    mPlaceId = getIdFromHref(getHref());
    JSONArray times = meta.getJSONArray("times");
    JSONArray counts = meta.getJSONArray("counts");
    JSONArray avgTravelMinutes = meta.getJSONArray("avgTravelMinutes");

    final int N;
    final int NC;
    final int NATM;
    N = times.length();
    NC = counts.length();
    NATM = avgTravelMinutes.length();
    // times, counts and avgTravelMinutes are parallel arrays, so index i of each describes one
    // bucket. A length mismatch rejects the whole link instead of pairing the wrong values.
    if (NC != N) {
      throw new JSONException("Array of times is not the same size as the array of counts");
    }
    if (NATM != N) {
      throw new JSONException(
          "Array of times is not the same size as the array of average travel minutes");
    }

    // If a time string repeats, put keeps only the last count and duration for that bucket.
    mTransitions = new HashMap<String, TransitionCountAndDuration>(N);
    for (int i = 0; i < N; ++i) {
      mTransitions.put(times.getString(i),
          new TransitionCountAndDuration(counts.getInt(i), avgTravelMinutes.getInt(i)));
    }
  }

  /**
   * Two links are equal only when the observed total, the place ID (null matching only null) and
   * every bucket's count and average travel minutes match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof PlaceTransitionLink)) {
      return false;
    }
    PlaceTransitionLink otherPtl = (PlaceTransitionLink) o;
    if (mNumberObserved != otherPtl.mNumberObserved) {
      return false;
    }
    if (mPlaceId == null) {
      if (otherPtl.mPlaceId != null) {
        return false;
      }
    } else {
      if (otherPtl.mPlaceId == null) {
        return false;
      }
      if (!mPlaceId.equals(otherPtl.mPlaceId)) {
        return false;
      }
    }
    return mTransitions.equals(otherPtl.mTransitions);
  }

  /**
   * The inverse of getTransitionsFromJSONArrayString: each link's own JSON is written, so the
   * parse gives the same buckets back.
   */
  public static String getJSONArrayString(List<PlaceTransitionLink> transitions) {
    JSONArray result = new JSONArray();
    for (PlaceTransitionLink transition : transitions) {
      result.put(transition.getJsonObject());
    }
    return result.toString();
  }

  public static List<PlaceTransitionLink> getTransitionsFromJSONArrayString(
      String jsonArrayString) throws JSONException {
    // A null or empty string gives an empty, modifiable list, not null.
    if (TextUtils.isEmpty(jsonArrayString)) {
      return new ArrayList<PlaceTransitionLink>();
    }
    JSONArray json = new JSONArray(jsonArrayString);
    int N = json.length();
    List<PlaceTransitionLink> transitions = new ArrayList<PlaceTransitionLink>(N);
    for (int i = 0; i < N; ++i) {
      transitions.add(new PlaceTransitionLink(json.getJSONObject(i)));
    }
    return transitions;
  }

  private static final int TIME_BUCKET_INTERVAL = 15; // in minutes

  /*
   * Each place gets a score from the time buckets starting at the current interval. For every
   * bucket in which a transition to the place was observed, the observed count is multiplied by
   * the bonus of that bucket and added to the place's score. The places are then sorted with the
   * highest score first.
   */

  // Points given per bucket for a match, starting with the current 15 minute interval.
  private static final int[] TIME_BUCKET_BONUSES = {1, 3, 2, 1};

  /**
   * Returns the most likely place the user would go based upon the current time and the user's
   * historic place visiting patterns.
   *
   * @param transitions
   * @return The id of the most likely transition place
   */
  public static String getMostLikelyNextPlaceId(List<PlaceTransitionLink> transitions) {
    return getMostLikelyNextPlaceId(transitions, System.currentTimeMillis());
  }

  /**
   * Returns the most likely place the user would go based upon the current time and the user's
   * historic place visiting patterns. This version allows you to pick another reference time other
   * than the current time.
   *
   * @param transitions
   * @param timestamp
   * @return The id of the most likely transition place
   */
  public static String getMostLikelyNextPlaceId(List<PlaceTransitionLink> transitions,
      long timestamp) {
    List<String> placeIds = getMostLikelyNextPlaceIds(transitions, timestamp);
    // Null when no place scored at all; otherwise the highest-scoring ID.
    return (placeIds == null) ? null : placeIds.get(0);
  }

  /**
   * Returns a list of most likely place IDs in the user's current place list. The list is returned
   * as a sorted list based on points given to each Place given the algorithm used.
   *
   * @param transitions Current transition place IDs in the user's current place list
   * @return List of the most likely places, or null if none of the user's current places have
   *         ever been visited in a pattern matching the algorithm. Note that the first item in the
   *         returned list is the most likely place to visit.
   */
  public static List<String> getMostLikelyNextPlaceIds(List<PlaceTransitionLink> transitions) {
    return getMostLikelyNextPlaceIds(transitions, System.currentTimeMillis());
  }

  /**
   * Returns a list of most likely place IDs in the user's current place list. This function
   * allows you to pick another reference time other than the current time.
   *
   * @param transitions Current transition place IDs in the user's current place list
   * @param timestamp The reference time, in UTC milliseconds
   * @return List of the most likely places, or null if none of the user's current places have
   *         ever been visited in a pattern matching the algorithm. Note that the first item in the
   *         returned list is the most likely place to visit.
   */
  public static List<String> getMostLikelyNextPlaceIds(List<PlaceTransitionLink> transitions,
      long timestamp) {
    if (transitions == null || transitions.isEmpty()) {
      return null;
    }

    // The default time zone sets the day and hour. Only the bucket labels are fixed to Locale.US.
    final Calendar cal = Calendar.getInstance(Locale.US);
    cal.setTimeInMillis(timestamp);

    // Move 7 minutes back and round down to a TIME_BUCKET_INTERVAL multiple.
    final int currentMinutes = cal.get(Calendar.MINUTE) - 7;
    if (currentMinutes > 59) {
      cal.set(Calendar.MINUTE, 0);
    } else {
      // Java's % keeps the sign of a negative dividend, so minutes 0-6 give -7..-1 and still round
      // to :00. Examples: 10:36 -> 29 -> 10:15; 10:37 -> 30 -> 10:30; 10:05 -> -2 -> 10:00.
      cal.set(Calendar.MINUTE, (currentMinutes - (currentMinutes % TIME_BUCKET_INTERVAL)));
    }

    // Gives four buckets 15 minutes apart, e.g. 23:30, 23:45, Mon 00:00, Mon 00:15. Calendar.add
    // carries over the hour and the day.
    final String timeBuckets[] = new String[TIME_BUCKET_BONUSES.length];
    // Collect the current and the following time buckets to check.
    for (int i = 0; i < TIME_BUCKET_BONUSES.length; ++i) {
      timeBuckets[i] = getTimeBucketString(cal);
      cal.add(Calendar.MINUTE, TIME_BUCKET_INTERVAL);
    }

    final Map<String, Integer> placeScores = new HashMap<String, Integer>();
    for (int i = 0; i < timeBuckets.length; ++i) {
      // Check each transition to see if there's a pattern that matches
      final String timeBucket = timeBuckets[i];
      for (PlaceTransitionLink ptl : transitions) {
        final TransitionCountAndDuration tcad = ptl.mTransitions.get(timeBucket);
        if (tcad != null) {
          // Weights from TIME_BUCKET_BONUSES are {1, 3, 2, 1}, so a count of 2 in the second
          // bucket adds 6. Links that share a place ID add into one score.
          addScore(placeScores, ptl.mPlaceId, tcad.count * TIME_BUCKET_BONUSES[i]);
        }
      }
    }
    // Returns null, not an empty list, so callers must check for null.
    if (placeScores.isEmpty()) {
      return null;
    }
    // Sort by the most likely place first.
    TransitionCountComparator tcc = new TransitionCountComparator(placeScores);
    // The comparator never returns 0, so places with equal scores are all kept. Their order
    // follows insertion, and get or containsKey on this map cannot find keys; only iterate it.
    Map<String, Integer> sortedPlaces = new TreeMap<String, Integer>(tcc);
    sortedPlaces.putAll(placeScores);
    // Keys come out highest score first.
    return new ArrayList<String>(sortedPlaces.keySet());
  }

  public String getPlaceId() {
    return mPlaceId;
  }

  /**
   * Returns the time until the next expected occurrence of a transition to the given place.
   * The passed-in list of transitions should contain a transition for every possible place
   * that is a guess for a user, and the nextPlaceId is the most likely place the user is heading.
   *
   * @param nextPlaceId
   * @param transitions
   * @return The time in milliseconds until the user is likely to transition, or -1 if there's no
   *         match.
   */
  public static long getTimeUntilTransition(String nextPlaceId,
      List<PlaceTransitionLink> transitions) {
    return getTimeUntilTransition(nextPlaceId, transitions, System.currentTimeMillis());
  }

  /**
   * Returns the time until the next expected occurrence of a transition to the given place.
   * The passed-in list of transitions should contain a transition for every possible place
   * that is a guess for a user, and the nextPlaceId is the most likely place the user is heading.
   * This version of getTimeUntilTransition has a 'timestamp' that is passed in to determine the
   * search start time.
   *
   * @param nextPlaceId
   * @param transitions
   * @param timestamp The time the search starts from.
   * @return The time in milliseconds from 'timestamp' until the user is likely to transition,
   *         or -1 if there's no match.
   */
  public static long getTimeUntilTransition(String nextPlaceId,
      List<PlaceTransitionLink> transitions, long timestamp) {
    if (transitions == null || transitions.isEmpty()) {
      return -1L;
    }
    for (PlaceTransitionLink transition : transitions) {
      // Only the first link whose place ID matches is scanned; later links with the same ID are
      // ignored.
      if (transition.mPlaceId.equals(nextPlaceId)) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // Round the current minute to the nearest TIME_BUCKET_INTERVAL multiple. Each
        // index in the loop will then move TIME_BUCKET_INTERVAL minutes forward.
        final int minute = cal.get(Calendar.MINUTE) + 7;
        final int newMinute = (minute - (minute % TIME_BUCKET_INTERVAL));
        // Adding 7 then flooring rounds to the nearest bucket: 10:08 -> 15 -> 10:15, 10:07 -> 14
        // -> 10:00. Minutes 53-59 give 60, which the lenient Calendar rolls to the next hour's
        // :00. Seconds and milliseconds of timestamp are kept.
        cal.set(Calendar.MINUTE, newMinute);

        // Weighted number of matches and the weighted sum of their times.
        int matchedTransitions = 0;
        long transitionTimeSummation = 0;

        // A matching bucket also counts the same time on the following days of the week.
        int bucketHits = 0;
        int bucketMissesInARow = 0;

        // Scan for periods of activity
        for (int i = 672; i > 0; --i) {
          // The loop runs 672 times, 7 days x 24 hours x 4 buckets, so it covers exactly one week
          // ahead.
          final String tmpTimeBucketString = getTimeBucketString(cal);
          final TransitionCountAndDuration tcad = transition.mTransitions.get(tmpTimeBucketString);

          if (tcad != null) {
            bucketHits++;
            bucketMissesInARow = 0;

            // A hit at this exact day and time counts five times its observed count.
            int matchPoints = tcad.count * SAME_DAY_WEIGHTING;

            matchedTransitions += matchPoints;
            transitionTimeSummation += (cal.getTimeInMillis() * matchPoints);

            for (int j = 1; j < Calendar.SATURDAY; ++j) {
              // The calendar is moved j days ahead only to build the label and is moved straight
              // back, so the scan position is unchanged.
              cal.add(Calendar.DAY_OF_YEAR, j);
              final String timeBucketString = getTimeBucketString(cal);
              cal.add(Calendar.DAY_OF_YEAR, -j);

              final TransitionCountAndDuration tcad1 = transition.mTransitions.get(timeBucketString);
              if (tcad1 != null) {
                // A hit on one of the next six weekdays at the same time counts once per
                // observation. It is averaged at the current day's time, not the other day's.
                matchedTransitions += tcad1.count;
                transitionTimeSummation += (cal.getTimeInMillis() * tcad1.count);
              }
            }
          } else {
            bucketMissesInARow++;
          }

          // After several misses in a row, stop if there are enough matches, else start over
          if (bucketMissesInARow > 2) {
            // Three misses in a row end a run. The run is kept only if its weight exceeds
            // numObserved / 7 in integer division: 37 observations give 5, so at least 6 is
            // needed. Otherwise the sums reset and the scan continues.
            if (matchedTransitions > (transition.mNumberObserved / Calendar.SATURDAY)) {
              break;
            } else {
              bucketHits = 0;
              bucketMissesInARow = 0;

              matchedTransitions = 0;
              transitionTimeSummation = 0;
            }
          } else {
            // Nine hits without three misses in a row also end the scan.
            if (bucketHits > 8) {
              break;
            }
          }
          cal.add(Calendar.MINUTE, TIME_BUCKET_INTERVAL);
        }
        // The same threshold decides whether the last run counts when the week runs out without a
        // break.
        if (matchedTransitions > (transition.mNumberObserved / Calendar.SATURDAY)) {
          transitionTimeSummation /= matchedTransitions;
          // Weighted mean time minus timestamp. Weight 5 at +15 min and 5 at +30 min gives +22.5
          // min = 1,350,000 ms. The first bucket can begin up to 7 minutes before timestamp, so
          // the result can be below zero.
          return transitionTimeSummation - timestamp;
        }
        return -1L;
      }
    }
    return -1L;
  }

  /**
   * Private class that keeps the ids of the most visited places sorted
   */
  private static class TransitionCountComparator implements Comparator<String> {

    final Map<String, Integer> mUnsortedMap;

    public TransitionCountComparator(Map<String, Integer> unsortedMap) {
      mUnsortedMap = unsortedMap;
    }

    /**
     * Sort with highest values first
     */
    @Override
    public int compare(String lhs, String rhs) {
      // A tie returns -1 both ways, which is why equal scores never collapse into one key.
      return (mUnsortedMap.get(lhs) >= mUnsortedMap.get(rhs)) ? -1 : 1;
    }
  }

  /**
   * Returns the string representing the time bucket of the Place visit, in the format of:
   *
   * xxx hh:mm
   *
   * ..where xxx is the English day of week with the first 3 letters (ex: 'Tue')
   * hh is 2 digits of 24 hour time, padded with a 0, 00-23.
   * mm is two digits of minutes padded with a 0.
   *
   * @param calendar The time of the bucket
   * @return The transition time bucket.
   */
  private static String getTimeBucketString(Calendar calendar) {
    // The output must match the server's "times" keys exactly, e.g. "Wed 07:00". Locale.US keeps
    // the day names English on any device locale.
    final StringBuilder sb = new StringBuilder(10);
    sb.append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
    sb.append(' ');
    int zeroPrefix = calendar.get(Calendar.HOUR_OF_DAY);
    if (zeroPrefix < 10) {
      sb.append('0');
    }
    sb.append(zeroPrefix).append(':');

    zeroPrefix = calendar.get(Calendar.MINUTE);
    if (zeroPrefix < 10) {
      sb.append('0');
    }
    sb.append(zeroPrefix);
    return sb.toString();
  }

  /**
   * The hour is not padded, e.g. "Wed 7:05", so this text never matches a bucket key.
   */
  private static String getDebugTransitionString(Calendar cal) {
    final StringBuilder sb = new StringBuilder(9);
    sb.append(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
    sb.append(' ');
    sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');

    int zeroPrefix = cal.get(Calendar.MINUTE);
    if (zeroPrefix < 10) {
      sb.append('0');
    }
    sb.append(zeroPrefix);
    return sb.toString();
  }

  /**
   * Returns the total number of times a place has been observed.
   * @return The total number of times observed during this lifetime of this data
   */
  public int getTotalTimesObserved() {
    return mNumberObserved;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("PlaceTransitionLink(").append(mPlaceId).append("): observed ");
    sb.append(mNumberObserved).append("; transitions: ").append(mTransitions);
    return sb.toString();
  }

  /**
   * Adds to any existing score for the ID; the first score starts the entry.
   */
  private static void addScore(Map<String, Integer> placeScores, String placeId, int score) {
    final Integer currentScore = placeScores.get(placeId);
    if (currentScore != null) {
      score += currentScore;
    }
    placeScores.put(placeId, score);
  }

  /**
   * Contains the number of times a transition occurred at a particular time bucket, and the
   * average transition time observed for the place transition.
   */
  private static class TransitionCountAndDuration {

    final int count;
    final int averageTravelMinutes;

    public TransitionCountAndDuration(int count, int averageTravelMinutes) {
      this.count = count;
      this.averageTravelMinutes = averageTravelMinutes;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof TransitionCountAndDuration)) {
        return false;
      }
      TransitionCountAndDuration other = (TransitionCountAndDuration) o;
      if (count == other.count && averageTravelMinutes == other.averageTravelMinutes) {
        return true;
      }
      return false;
    }

    @Override
    public String toString() {
      return new StringBuilder("TransitionCountAndDuration(").append(count).append("; ")
          .append(averageTravelMinutes).append(")").toString();
    }

  }

}
