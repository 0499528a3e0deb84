package com.elrilor.android.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.apiobjects.GeoUri;
import com.elrilor.android.sdk.apiobjects.JsonParcelable;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.apiobjects.StayActivity;
import com.elrilor.android.sdk.apiobjects.TravelActivity;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.contextsdk.utils.Iso8601Utils;
import com.elrilor.android.sdk.p.observation.AcousticObservation;
import com.elrilor.android.sdk.p.observation.BatteryObservation;
import com.elrilor.android.sdk.p.observation.LightObservation;
import com.elrilor.android.sdk.p.observation.Observation;
import com.elrilor.android.sdk.p.observation.PressureObservation;
import com.elrilor.android.sdk.p.observation.ProximityObservation;
import com.lge.ia.place.type.AcousticInfo;
import com.lge.ia.place.type.Activity;
import com.lge.ia.place.type.Address;
import com.lge.ia.place.type.BatteryInfo;
import com.lge.ia.place.type.Category;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.place.type.SensorInfo;
import com.lge.ia.place.type.Stay;
import com.lge.ia.place.type.Trait;
import com.lge.ia.place.type.Travel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class with static members
 */
public class Utils {
    public static String DEFAULT_CHARSET = "UTF-8";
    private static final boolean DEBUG = true;
    private static final String TAG = "Utils";

    /**
     * Compute SHA1 hash from a string
     *
     * @param text input string
     * @return computed SHA1 hash in String format or null
     */
    public static String computeSha1Hash(String text) {
        // Returns null if SHA1 or the charset is unavailable. A null text throws instead of
        // returning null.
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("SHA1");
            byte[] textBytes = text.getBytes(DEFAULT_CHARSET);
            md.update(textBytes, 0, textBytes.length);
            byte[] sha1hash = new byte[1024];
            sha1hash = md.digest();
            return byteArrayToHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byteArrayToHex(byte[] a) {
        Formatter formatter = new Formatter();
        for (byte b : a) {
            // A byte formatted with %x is taken as unsigned, so -1 prints as "ff" rather than a
            // signed value. A 20-byte SHA-1 digest gives 40 hex characters.
            formatter.format("%02x", b);
        }
        String string = formatter.toString();
        formatter.close(); // Throws no exceptions. Recommended practice is to call close() anyway.
        return string;
    }

    /**
     * Any code not listed, including other 4xx and 5xx statuses, falls through to
     * NETWORK_DISCONNECTED.
     */
    public static ResultStatus.Cause getCauseForWebException(WebException e) {
        ResultStatus.Cause cause = null;
        switch (e.getCode()) {
            case WebException.CODE_BAD_REQUEST:
                cause = ResultStatus.Cause.UNEXPECTED_ARGUMENT;
                break;
            case WebException.CODE_FORBIDDEN:
            case WebException.CODE_UNAUTHORIZED:
            case WebException.CODE_MISSING_CREDENTIALS:
                cause = ResultStatus.Cause.AUTHORIZATION_FAIL;
                break;
            case WebException.CODE_SERVER_ERROR:
            case WebException.CODE_TEMPORARY_SERVER_ERROR:
                cause = ResultStatus.Cause.SERVER_INTERNAL_ERROR;
                break;
            default:
                cause = ResultStatus.Cause.NETWORK_DISCONNECTED;
                break;
        }
        return cause;
    }

    /**
     * Each field is copied one to one, and the parent category ID becomes the parent ID.
     */
    public static Category getLgeCategoryForAroCategory(com.elrilor.android.sdk.apiobjects.Category aroCategory) {
        Category lgeCategory = new Category();
        lgeCategory.setId(aroCategory.getId());
        lgeCategory.setName(aroCategory.getName());
        lgeCategory.setParentId(aroCategory.getParentCategoryId());
        lgeCategory.setPluralName(aroCategory.getPluralName());
        return lgeCategory;
    }

    /**
     * A null collection gives null, while an empty one gives an empty list.
     */
    public static List<Category> getLgeCategoriesFroAroCategories(Collection<com.elrilor.android.sdk.apiobjects.Category> aroCategories) {
        // Check for null
        if (aroCategories == null) {
            return null;
        }
        // Return an empty list if the input is empty
        List<Category> lgePlaces = new ArrayList<>(aroCategories.size());
        // Convert each entry in the list
        for (com.elrilor.android.sdk.apiobjects.Category aroCategory : aroCategories) {
            // A null element in the collection throws here.
            Category lgePlace = getLgeCategoryForAroCategory(aroCategory);
            lgePlaces.add(lgePlace);
        }
        return lgePlaces;
    }

    /**
     * Convert a LGE Place object to an Aro Place object
     *
     * @param place LGE place object
     * @return equivalent AroPlace object
     */
    public static Place getAroPlaceForLgePlace(com.lge.ia.place.type.Place place,
                                               boolean isNew) throws JSONException {
        String geoUri = new GeoUri(place.getLatitude(), place.getLongitude(), -1.0f).toString();
        String id;
        if (isNew) {
            // For locally created Places, pass in a placeholder ID.
            id = "PLACEHOLDER_ID";
        } else {
            // Prefer the server's original ID and fall back to the local unique ID only when no
            // original ID is set.
            if (!TextUtils.isEmpty(place.getOriginalId())) {
                id = place.getOriginalId();
            } else {
                id = place.getUniqueId();
            }
        }
        Place.Builder builder = new Place.Builder(
                id,
                place.getName(),
                geoUri);

        Address address = place.getAddress();
        if (address != null) {
            com.elrilor.android.sdk.apiobjects.Address aroAddress = com.elrilor.android.sdk.apiobjects.Address.newInstance(
                    address.getStreet(),
                    address.getCity(),
                    address.getState(),
                    address.getCode(),
                    address.getCountry());
            builder.setAddress(aroAddress);
        }
        builder.setAlias(place.getAlias());
        builder.setCreatedTime(place.getCreatedDate());
        if (place.isFavorite()) {
            builder.setFavoritedAt(place.getCreatedDate());
        }
        builder.setIsPublic(place.isPublic());
        builder.setRadiusInMeters(place.getRadius());

        List<String> roles = place.getRoles();
        // Roles are set only when at least one is present, so an empty list and null are treated
        // alike.
        if (roles != null && !roles.isEmpty()) {
            builder.setRoles(roles.toArray(new String[roles.size()]));
        }

        builder.setTotalMinutes(place.getTotalStayMinutes());
        builder.setTotalStays(place.getTotalVisitCount());
        long lastVisitedTs = place.getLastVisited();
        // A zero or negative value leaves last visited unset on the builder instead of formatting
        // the epoch.
        if (lastVisitedTs > 0) {
            String lastVisited = getDateTimeFromTimestamp(lastVisitedTs);
            builder.setLastVisited(lastVisited);
        }

        return builder.build();
    }

    /**
     * Convert a Place object to a LGE Place object.
     *
     * @param place Aro Place oject
     * @return Equivalent LGE Place object or null
     * if the place input is null
     */
    public static com.lge.ia.place.type.Place getLgePlaceForAroPlace(Place place) {
        if (place == null) {
            return null;
        }
        // The server ID is used both as this place's ID and as its original ID, so converting back
        // reuses the same ID. The location must be non-null.
        com.lge.ia.place.type.Place lgePlace = new com.lge.ia.place.type.Place(
                place.getId(), place.getName(), place.getLocation().getLatitude(),
                place.getLocation().getLongitude());

        // Keep the server place ID as the original ID.
        lgePlace.setOriginalId(place.getId());

        com.elrilor.android.sdk.apiobjects.Address aroAddress = place.getAddress();
        if (aroAddress != null) {
            Address address =
                    new Address(
                            aroAddress.getStreet(),
                            aroAddress.getCity(),
                            aroAddress.getStateProvince(),
                            aroAddress.getPostalCode(),
                            aroAddress.getCountry()
                    );
            lgePlace.setAddress(address);
        }

        lgePlace.setAlias(place.getAlias());

        // The category IDs are copied into a new list, so this call requires a non-null
        // collection.
        lgePlace.setCategories(new ArrayList<>(place.getCategoryIds()));
        lgePlace.setFavorite(place.isFavorite());
        lgePlace.setCreatedDate(place.getFavoritedAt());
        lgePlace.setPublic(place.isPublic());
        // A place given without a radius reads NaN, which the LGE place keeps as unset (0).
        if (place.getRadiusInMeters() > 0) {
            lgePlace.setRadius((float) place.getRadiusInMeters());
        }

        String roles[] = place.getRoles();
        if (roles != null) {
            List<String> rolesList = new ArrayList<>(roles.length);
            for (String role : roles) {
                rolesList.add(role);
            }
            lgePlace.setRoles(rolesList);
        }
        lgePlace.setTotalStayMinutes(place.getTotalMinutes());
        lgePlace.setTotalVisitCount(place.getTotalStays());
        lgePlace.setFrequentlyVisited(place.isFrequent());
        String createdTime = place.getCreatedTime();
        // A malformed timestamp is logged and skipped, leaving that field as set before, so one
        // bad value does not fail the whole place.
        if (!TextUtils.isEmpty(createdTime)) {
            try {
                lgePlace.setCreatedDate(getTimestampFromDateTime(createdTime));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Failed to parse created time time (" + createdTime + "): " + e.getMessage());
            }
        }
        String lastVisitedTime = place.getLastVisitedTime();
        if (!TextUtils.isEmpty(lastVisitedTime)) {
            try {
                lgePlace.setLastVisited(getTimestampFromDateTime(lastVisitedTime));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Failed to parse last visited time (" + lastVisitedTime + "): " + e.getMessage());
            }
        }

        return lgePlace;
    }

    /**
     * Helper method, which updates the address of any place in
     * the inputPlaces list which has a null address field. A new
     * list with converted places is returned.
     *
     * @param inputPlaces ARO places to update and convert
     * @return a list of converted LGE places
     */
    public static ArrayList<com.lge.ia.place.type.Place> getLgePlacesForAroPlacesConvertUnknown(AROPlaceRecognizer placeRecognizer, Collection<Place> inputPlaces) {
        // Check the places which don't have addresses and update if needed
        PlaceApi api = new PlaceApi(placeRecognizer.getPlaceManagerFacilities());
        // This must run before the conversion loop, since conversion copies each place's address
        // at that moment. A null inputPlaces throws here.
        api.updateUnknownPlaceAddress(placeRecognizer.getContext(), inputPlaces);

        // Convert each place now
        ArrayList<com.lge.ia.place.type.Place> lgeConvertedPlaces = new ArrayList<>(inputPlaces.size());

        for (Place place : inputPlaces) {
            com.lge.ia.place.type.Place newLgePlace = getLgePlaceForAroPlace(place);
            lgeConvertedPlaces.add(newLgePlace);
        }

        return lgeConvertedPlaces;
    }

    /**
     * Convert a list of ARO places to LGE places
     *
     * @param inputPlaces input ArrayList of ARO Place objects
     * @return ArrayList of LGE Place objects
     */
    public static ArrayList<com.lge.ia.place.type.Place> getLgePlacesForAroPlaces(
            Collection<Place> inputPlaces) {
        // Return an empty list if the input is empty
        ArrayList<com.lge.ia.place.type.Place> lgePlaces
                = new ArrayList<>(inputPlaces.size());
        // Convert each entry in the list
        for (Place aroPlace : inputPlaces) {
            com.lge.ia.place.type.Place lgePlace = getLgePlaceForAroPlace(aroPlace);
            lgePlaces.add(lgePlace);
        }
        return lgePlaces;
    }

    /**
     * Convert an ARO Activity object to an LGE Activity object
     *
     * @param aroActivity ARO Activity object
     * @return LGE Activity object
     */
    public static Activity getLgeActivityForAroActivity(AROPlaceRecognizer placeRecognizer, com.elrilor.android.sdk.apiobjects.Activity aroActivity) {
        Activity activity;
        if (aroActivity instanceof StayActivity) {
            // ARO Stay
            Stay stay = new Stay();
            StayActivity aroStayActivity = (StayActivity) aroActivity;

            ArrayList<Place> placeArray = new ArrayList<>();
            placeArray.add(aroStayActivity.getPlace());
            // Get this place converted to an LGE Place object
            com.lge.ia.place.type.Place place = getLgePlacesForAroPlacesConvertUnknown(placeRecognizer, placeArray).get(0);

            // Update the place in the Stay
            stay.setPlace(place);

            activity = stay;
        } else if (aroActivity instanceof TravelActivity) {
            // ARO Travel
            Travel travel = new Travel();
            TravelActivity aroTravelActivity = (TravelActivity) aroActivity;

            // Set the values for distance and speed
            travel.setDistanceMeters(aroTravelActivity.getDistanceInMeters());
            // Convert speed to Km/h
            travel.setSpeedKph(aroTravelActivity.getSpeedMetersPerSecond() * 60.0 * 60.0 / 1000.0d);

            activity = travel;
        } else {
            // Unknown activity type, raise an IllegalArgument Exception here
            throw new IllegalArgumentException("Invalid or unknown activity " +
                    "type passed to getLgeActivityForAroActivity: " + aroActivity);
        }

        // Set all parameters common to LGE Activities
        activity.setDescription(aroActivity.getDescription());
        // An ongoing activity has no end time yet.
        if (!TextUtils.isEmpty(aroActivity.getEndTime())) {
            activity.setEndTime(getTimestampFromDateTime(aroActivity.getEndTime()));
        }
        activity.setStartTime(getTimestampFromDateTime(aroActivity.getStartTime()));
        activity.setId(aroActivity.getId());
        activity.setName(aroActivity.getName());

        return activity;
    }

    public static List<Activity> getLgeActivitiesForAroActivities(AROPlaceRecognizer placeRecognizer,
                                                                  List<com.elrilor.android.sdk.apiobjects.Activity> aroActivities) {
        if (DEBUG) Log.v(TAG, "Received this many ARO Activities: " + aroActivities.size());

        List<Activity> lgeActivities = new ArrayList<>(aroActivities.size());

        for (com.elrilor.android.sdk.apiobjects.Activity activity : aroActivities) {
            // An unknown activity type throws, which aborts the whole list rather than skipping
            // that entry.
            Activity lgeActivity = getLgeActivityForAroActivity(placeRecognizer, activity);
            lgeActivities.add(lgeActivity);
        }

        if (DEBUG) Log.v(TAG, "Returning this many LGE Activities: " + lgeActivities.size());

        return lgeActivities;
    }

    public static Trait getLgeTraitForAroTrait(com.elrilor.android.sdk.apiobjects.Trait aroTrait) {
        return new Trait(aroTrait.getId(), aroTrait.getName(), aroTrait.getExplanation(),
                aroTrait.getDescription());
    }

    public static List<Trait> getLgeTraitsForAroTraits(List<com.elrilor.android.sdk.apiobjects.Trait> aroTraits) {
        List<Trait> lgeTraits = new ArrayList<>(aroTraits.size());
        for (com.elrilor.android.sdk.apiobjects.Trait aroTrait : aroTraits) {
            lgeTraits.add(getLgeTraitForAroTrait(aroTrait));
        }
        return lgeTraits;
    }

    /**
     * Matching is case-insensitive, but the returned value is the spelling from KEY_ALL_ROLES, so
     * callers always get the canonical form.
     */
    public static String getRoleFromString(String role) {
        if (role == null) {
            throw new NullPointerException("role cannot be null");
        }
        if (role.isEmpty()) {
            throw new IllegalArgumentException("role cannot be empty");
        }
        for (String internalRole : JsonParcelable.KEY_ALL_ROLES) {
            if (role.equalsIgnoreCase(internalRole)) {
                return internalRole;
            }
        }
        throw new IllegalArgumentException("Invalid role type passed: " + role);
    }

    /**
     * Null, empty or unknown roles all give null instead of an exception.
     */
    public static String getRoleFromStringDontThrow(String role) {
        if (TextUtils.isEmpty(role)) {
            return null;
        }
        for (String internalRole : JsonParcelable.KEY_ALL_ROLES) {
            if (role.equalsIgnoreCase(internalRole)) {
                return internalRole;
            }
        }
        return null;
    }

    /**
     * Get a string from a key in a json object.  If the key doesn't exist or
     * its value is null, return null.
     */
    public static String getStringOrNull(String key, JSONObject object) {
        if (!object.has(key)) {
            return null;
        }
        if (object.isNull(key)) {
            return null;
        }
        // The isNull check above is needed because optString turns a JSON null into the text
        // "null". Non-string values are returned as text, so a number 5 becomes "5".
        return object.optString(key);
    }

    public static String getDateTimeFromTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        return Iso8601Utils.format(date);
    }

    /**
     * The result is milliseconds since the epoch, the same unit getDateTimeFromTimestamp takes.
     */
    public static long getTimestampFromDateTime(String iso8601String) {
        Date date = Iso8601Utils.parse(iso8601String);
        return date.getTime();
    }

    public static BatteryObservation getBatteryObservationFromBatteryInfo(BatteryInfo batteryInfo) {
        return new BatteryObservation(batteryInfo.status, batteryInfo.currentLevel,
                batteryInfo.maxLevel, batteryInfo.timeStamp, batteryInfo.timeZone);
    }

    /**
     * Returns null for any sensor type other than barometer, light and proximity, so callers must
     * check the result.
     */
    public static Observation getObservationFromSensorInfo(SensorInfo sensorInfo) {
        Observation observation;
        switch (sensorInfo.type) {
            case BAROMETER:
                observation = new PressureObservation(sensorInfo.value, sensorInfo.timeStamp,
                        sensorInfo.vender, sensorInfo.version, sensorInfo.timeZone);
                break;
            case LIGHT:
                observation = new LightObservation(sensorInfo.value, sensorInfo.timeStamp,
                        sensorInfo.vender, sensorInfo.version, sensorInfo.timeZone);
                break;
            case PROXIMITY:
                observation = new ProximityObservation(sensorInfo.value, sensorInfo.timeStamp,
                        sensorInfo.vender, sensorInfo.version, sensorInfo.timeZone);
                break;
            default:
                Log.d(TAG, "Unhandled SensorType: " + sensorInfo.type);
                observation = null;
        }
        return observation;
    }

    public static Observation getObservationFromAcousticInfo(AcousticInfo acousticInfo) {
        return new AcousticObservation(acousticInfo.values, acousticInfo.timeZone);
    }

    private static String sLastUsedValidTimeZone;
    /**
     * Only a matching ID is cached, so a repeat of the last valid zone skips the scan while
     * invalid zones are rescanned on every call. Matching is exact and case-sensitive.
     */
    public static boolean isValidTimeZone(String timeZone) {
        if (TextUtils.isEmpty(timeZone)) {
            return false;
        }
        if (timeZone.equals(sLastUsedValidTimeZone)) {
            return true;
        }

        String[] timezones = TimeZone.getAvailableIDs();

        boolean validTimezone = false;
        for (String tz : timezones) {
            if (tz.equals(timeZone)) {
                validTimezone = true;
                sLastUsedValidTimeZone = timeZone;
                break;
            }
        }
        return validTimezone;
    }

    /**
     * Null gives null, an empty array gives "", and a single element is returned unchanged.
     */
    public static String joinStringArray(String[] array) {
        if (array == null) {
            return null;
        }
        if (array.length == 0) {
            return "";
        }
        if (array.length == 1) {
            return array[0];  // avoid long string operations if not needed
        }
        StringBuilder sb = new StringBuilder();
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            // No ending comma, so will print something like this for 3 entries:
            // role1,role2,role3
            sb.append(',');
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Same rules as joinStringArray: null gives null, and an empty list gives "".
     */
    public static String joinStringList(List<String> col) {
        if (col == null) {
            return null;
        }
        if (col.isEmpty()) {
            return "";
        }
        if (col.size() == 1) {
            return col.get(0);  // avoid long string operations if not needed
        }
        StringBuilder sb = new StringBuilder();
        sb.append(col.get(0));
        for (int i = 1; i < col.size(); i++) {
            // No ending comma, so will print something like this for 3 entries:
            // role1,role2,role3
            sb.append(',');
            sb.append(col.get(i));
        }
        return sb.toString();
    }
}
