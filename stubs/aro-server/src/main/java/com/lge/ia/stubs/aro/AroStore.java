/*
 * Stand-in for the ARO web API server (which can't be had here): the in-memory store behind
 * AroServer. It keeps what the SDKs POST and PUT, answers their GETs, bulk requests and searches
 * from it, and starts from the reference data in aro-data.json (the anonymous user's person, traits,
 * categories). Only plain computing: distances, filters, visit counts and transitions between
 * stored stays; place recognition itself is not rebuilt.
 */
package com.lge.ia.stubs.aro;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the org.json members that Android's own org.json shares are used, since the SDKs' tests run
 * this class inside Robolectric, whose sandbox brings Android's copy.
 */
final class AroStore {

    /** An HTTP status and its JSON body; a null body is sent as no body. */
    static final class Answer {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final String[] ROLES = {"Home", "Work", "HomeCandidate", "WorkCandidate", "NotHome", "NotWork"};
    /** Stays it takes for a place to count as frequent. */
    private static final int FREQUENT_STAYS = 3;
    private static final long RECENT_MS = 7L * 24 * 60 * 60 * 1000;
    /** Radius of a place that gives none, for "current". */
    private static final double DEFAULT_RADIUS_METERS = 100;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC);

    private final Map<String, JSONObject> mPlaces = new LinkedHashMap<>();
    private final Map<String, JSONObject> mActivities = new LinkedHashMap<>();
    private final Map<String, JSONObject> mTraits = new LinkedHashMap<>();
    private final Map<String, JSONObject> mCategories = new LinkedHashMap<>();
    private final Map<String, JSONObject> mDevices = new LinkedHashMap<>();
    private final List<Object> mObservations = new ArrayList<>();
    private final List<String> mSecureMessages = new ArrayList<>();
    private JSONObject mPerson;
    private int mLastId;

    AroStore(JSONObject data) {
        mPerson = data.getJSONObject("person");
        putAll(mTraits, data.getJSONArray("traits"));
        putAll(mCategories, data.getJSONArray("categories"));
    }

    synchronized int observationCount() {
        return mObservations.size();
    }

    synchronized int secureMessageCount() {
        return mSecureMessages.size();
    }

    /**
     * Answers one call. base is "https://host:port", put in front of the hrefs it hands out.
     */
    synchronized Answer handle(String method, String rawPath, String rawQuery, String body, String base,
                               String authorization) {
        try {
            List<String> path = new ArrayList<>();
            for (String segment : rawPath.split("/")) {
                if (!segment.isEmpty()) path.add(decode(segment));
            }
            Answer answer = null;
            if (path.size() >= 2 && path.size() <= 4 && path.get(0).equals("v1")) {
                answer = route(method, path.get(1), path.size() > 2 ? path.get(2) : null,
                        path.size() > 3 ? path.get(3) : null, new Query(rawQuery), body, base, authorization);
            }
            return answer != null ? answer : error(404, "Not found: " + method + " " + rawPath);
        } catch (JSONException | URISyntaxException e) {
            return error(400, e.getMessage());
        }
    }

    private Answer route(String method, String kind, String id, String sub, Query query, String body, String base,
                         String authorization) throws URISyntaxException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        boolean put = method.equals("PUT");
        if (sub != null) {
            return kind.equals("places") && sub.equals("links") && get ? transitions(id, query, base) : null;
        }
        switch (kind) {
            case "oAuth":
                return post && "access_token".equals(id) ? accessToken(base, authorization) : null;
            case "places":
                if (id == null) {
                    return get ? searchPlaces(query, base) : post ? create(mPlaces, "place", body, base) : null;
                }
                return get ? one(mPlaces, "place", id, base) : put ? replace(mPlaces, "place", id, body, base) : null;
            case "people":
                if (id == null) {
                    return get ? new Answer(200, new JSONObject().put("people", new JSONArray().put(person(base)))) : null;
                }
                if (!id.equals("@me") && !id.equals(mPerson.getString("id"))) return null;
                if (put) {
                    mPerson = unwrap(body, "person").put("id", mPerson.getString("id"));
                }
                return get || put ? new Answer(200, new JSONObject().put("person", person(base))) : null;
            case "traits":
                return get && id != null ? one(mTraits, "trait", id, base) : null;
            case "categories":
                return !get ? null : id != null ? one(mCategories, "category", id, base) : categories(query, base);
            case "activities":
                if (id == null) {
                    return get ? activities(query, base) : post ? create(mActivities, "activity", body, base) : null;
                }
                if (id.equals("@now")) id = nowActivityId();
                if (id == null) return null;
                return get ? one(mActivities, "activity", id, base) : put ? replace(mActivities, "activity", id, body, base) : null;
            case "bulkRequest":
                return post && id == null ? bulk(body, base) : null;
            case "observations":
                if (!post || id != null) return null;
                JSONArray observations = new JSONArray(body);
                for (int i = 0; i < observations.length(); i++) mObservations.add(observations.get(i));
                return new Answer(204, null);
            case "secure":
                if (!post || id != null) return null;
                if (new JSONObject(body).optString("ciphertext", "").isEmpty()) return error(400, "No ciphertext");
                mSecureMessages.add(body);
                return new Answer(204, null);
            case "devices":
                return get && id != null ? one(mDevices, "device", id, base) : null;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- the calls

    private Answer accessToken(String base, String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            return error(401, "The application id goes in Authorization: Bearer <applicationId>");
        }
        String deviceId = "device-" + (++mLastId);
        mDevices.put(deviceId, new JSONObject().put("id", deviceId).put("name", "Anonymous device"));
        return new Answer(200, new JSONObject()
                .put("access_token", UUID.randomUUID().toString())
                .put("refresh_token", UUID.randomUUID().toString())
                .put("person", base + "/v1/people/" + mPerson.getString("id"))
                .put("device", base + "/v1/devices/" + deviceId));
    }

    private Answer one(Map<String, JSONObject> store, String singular, String id, String base) {
        JSONObject object = store.get(id);
        return object == null ? null : new Answer(200, new JSONObject().put(singular, out(object, base)));
    }

    /** POST: the server names the object, whatever id it came with. */
    private Answer create(Map<String, JSONObject> store, String singular, String body, String base) {
        JSONObject object = unwrap(body, singular);
        String id = singular + "-" + (++mLastId);
        object.put("id", id);
        if (singular.equals("place") && object.isNull("created")) {
            object.put("created", ISO.format(Instant.now()));
        }
        store.put(id, object);
        return new Answer(201, new JSONObject().put(singular, out(object, base)));
    }

    private Answer replace(Map<String, JSONObject> store, String singular, String id, String body, String base) {
        if (!store.containsKey(id)) return null;
        JSONObject object = unwrap(body, singular).put("id", id);
        store.put(id, object);
        return new Answer(200, new JSONObject().put(singular, out(object, base)));
    }

    private Answer searchPlaces(Query query, String base) {
        final double[] at = geo(query.first("location"));
        double radius = query.number("radiusInMeters", -1);
        List<String> wantedCategories = query.all("categories");
        String name = query.first("name");
        boolean favorite = query.flag("favorite") || query.flag("allFavorite");
        final boolean frequent = query.flag("frequent") || query.flag("allFrequent");
        final boolean recent = query.flag("recent");
        boolean current = query.flag("current");
        long now = System.currentTimeMillis();

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject stored : mPlaces.values()) {
            JSONObject place = withVisits(copy(stored), now);
            double distance = at == null ? 0 : distance(at, geo(str(place, "location")));
            if (radius > 0 && distance > radius) continue;
            if (!wantedCategories.isEmpty() && !inCategory(place, wantedCategories)) continue;
            if (name != null && !contains(str(place, "name"), name) && !contains(str(place, "alias"), name)) continue;
            if (favorite && (str(place, "favoritedAt") == null || str(place, "favoritedAt").isEmpty())) continue;
            if (frequent && place.optInt("totalStays", 0) < FREQUENT_STAYS) continue;
            if (recent && place.optInt("recentStays", 0) == 0) continue;
            if (current && (at == null || distance > place.optDouble("radiusInMeters", DEFAULT_RADIUS_METERS))) continue;
            found.add(place);
        }
        if (at != null) {
            found.sort(Comparator.comparingDouble(p -> distance(at, geo(str(p, "location")))));
        } else if (frequent) {
            found.sort(Comparator.comparingInt(p -> -p.optInt("totalStays", 0)));
        } else if (recent) {
            found.sort(Comparator.comparingLong(p -> -time(str(p, "lastVisited"), 0)));
        }
        return list("places", found, query, base);
    }

    /**
     * Counts the user's moves from place id to each other place, from consecutive stored stays, in
     * 15-minute buckets of the time of leaving ("Mon 6:15", in this machine's time zone).
     */
    private Answer transitions(String id, Query query, String base) {
        if (!mPlaces.containsKey(id)) return null;
        Map<String, Map<String, long[]>> targets = new LinkedHashMap<>();
        List<JSONObject> stays = stays();
        for (int i = 0; i + 1 < stays.size(); i++) {
            JSONObject stay = stays.get(i);
            JSONObject next = stays.get(i + 1);
            long left = time(str(stay, "endTime"), Long.MIN_VALUE);
            if (!id.equals(placeOf(stay)) || id.equals(placeOf(next)) || left == Long.MIN_VALUE) continue;
            ZonedDateTime leaving = Instant.ofEpochMilli(left).atZone(ZoneId.systemDefault());
            String bucket = leaving.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US) + " "
                    + leaving.getHour() + ":" + String.format(Locale.US, "%02d", leaving.getMinute() / 15 * 15);
            long[] countAndMinutes = targets.computeIfAbsent(placeOf(next), k -> new LinkedHashMap<>())
                    .computeIfAbsent(bucket, k -> new long[2]);
            countAndMinutes[0]++;
            countAndMinutes[1] += Math.max(0, time(str(next, "startTime"), left) - left) / 60000;
        }
        JSONArray links = new JSONArray();
        if (query.first("rel") != null && !query.first("rel").equals("transitionTo")) targets.clear();
        for (Map.Entry<String, Map<String, long[]>> target : targets.entrySet()) {
            JSONArray times = new JSONArray();
            JSONArray counts = new JSONArray();
            JSONArray travel = new JSONArray();
            long observed = 0;
            for (Map.Entry<String, long[]> bucket : target.getValue().entrySet()) {
                long[] countAndMinutes = bucket.getValue();
                times.put(bucket.getKey());
                counts.put(countAndMinutes[0]);
                travel.put(Math.round(countAndMinutes[1] / (double) countAndMinutes[0]));
                observed += countAndMinutes[0];
            }
            links.put(new JSONObject().put("rel", "transitionTo").put("href", base + "/v1/places/" + target.getKey())
                    .put("meta", new JSONObject().put("numObserved", observed).put("times", times)
                            .put("counts", counts).put("avgTravelMinutes", travel)));
        }
        return new Answer(200, new JSONObject().put("links", links));
    }

    /**
     * A name search answers under "categories" for 001 and, when something matched, under
     * "category" too, which 002's getCategoryByName reads.
     */
    private Answer categories(Query query, String base) {
        String name = query.first("name");
        boolean topLevel = query.flag("topLevel");
        JSONArray found = new JSONArray();
        for (JSONObject category : mCategories.values()) {
            if (name != null && !name.equalsIgnoreCase(str(category, "name"))
                    && !name.equalsIgnoreCase(str(category, "pluralName"))) continue;
            if (topLevel && hasLink(category, "parentCategory")) continue;
            found.put(out(category, base));
        }
        JSONObject answer = new JSONObject().put("categories", found);
        if (name != null && found.length() > 0) answer.put("category", found.getJSONObject(0));
        return new Answer(200, answer);
    }

    /** Activities that overlap [startTime, endTime], newest first. */
    private Answer activities(Query query, String base) {
        long from = time(query.first("startTime"), Long.MIN_VALUE);
        long to = time(query.first("endTime"), Long.MAX_VALUE);
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject activity : mActivities.values()) {
            long start = time(str(activity, "startTime"), Long.MIN_VALUE);
            if (start != Long.MIN_VALUE && start <= to && time(str(activity, "endTime"), now) >= from) {
                found.add(activity);
            }
        }
        found.sort(Comparator.comparingLong(a -> -time(str(a, "startTime"), 0)));
        return list("activities", found, query, base);
    }

    /**
     * Runs each GET message against this store. Each result carries "body" as a JSON object, which
     * 001 reads with getJSONObject and 002 with getString (Android's org.json gives an object's text).
     */
    private Answer bulk(String body, String base) throws URISyntaxException {
        JSONArray messages = new JSONObject(body).getJSONArray("messages");
        JSONArray results = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            URI uri = new URI(message.getString("uri"));
            Answer answer = message.optString("method", "GET").equals("GET")
                    ? handle("GET", uri.getRawPath(), uri.getRawQuery(), null, base, null)
                    : error(405, "Bulk requests take GET only");
            JSONObject result = new JSONObject().put("status", answer.status);
            results.put(answer.body == null ? result : result.put("body", answer.body));
        }
        return new Answer(200, new JSONObject().put("results", results));
    }

    /** The first "limit" objects (all without one) as {"plural":[...]}. */
    private Answer list(String plural, List<JSONObject> found, Query query, String base) {
        int limit = (int) query.number("limit", 0);
        JSONArray objects = new JSONArray();
        for (JSONObject object : found) {
            if (limit > 0 && objects.length() == limit) break;
            objects.put(out(object, base));
        }
        return new Answer(200, new JSONObject().put(plural, objects));
    }

    // ---------------------------------------------------------------- what is computed on the way out

    /** A copy to hand out: a stored place gets its visit figures, and bare-path hrefs get base. */
    private JSONObject out(JSONObject stored, String base) {
        JSONObject object = copy(stored);
        if (mPlaces.get(str(object, "id")) == stored) withVisits(object, System.currentTimeMillis());
        return absolute(object, base);
    }

    /** The person, with one link for each role that a stored place has. */
    private JSONObject person(String base) {
        JSONObject person = copy(mPerson);
        JSONArray links = new JSONArray();
        JSONArray stored = person.optJSONArray("links");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject link = stored.optJSONObject(i);
            if (link != null && role(str(link, "rel")) == null) links.put(link);
        }
        for (JSONObject place : mPlaces.values()) {
            JSONArray roles = place.optJSONArray("roles");
            for (int i = 0; roles != null && i < roles.length(); i++) {
                String role = role(roles.optString(i));
                if (role != null) {
                    links.put(new JSONObject().put("rel", role).put("href", "/v1/places/" + place.getString("id")));
                }
            }
        }
        return absolute(person.put("links", links), base);
    }

    /** Visit figures of a place from the stored stays at it. */
    private JSONObject withVisits(JSONObject place, long now) {
        String id = str(place, "id");
        int stays = 0;
        int recentStays = 0;
        long minutes = 0;
        long recentMinutes = 0;
        long last = Long.MIN_VALUE;
        for (JSONObject stay : stays()) {
            if (!id.equals(placeOf(stay))) continue;
            long start = time(str(stay, "startTime"), now);
            long end = time(str(stay, "endTime"), now);
            stays++;
            minutes += (end - start) / 60000;
            if (end >= now - RECENT_MS) {
                recentStays++;
                recentMinutes += (end - start) / 60000;
            }
            last = Math.max(last, end);
        }
        place.put("totalStays", stays).put("totalMinutes", minutes)
                .put("recentStays", recentStays).put("recentMinutes", recentMinutes);
        if (stays > 0) place.put("lastVisited", ISO.format(Instant.ofEpochMilli(last)));
        return place;
    }

    /** Stored stays at a place, oldest first. */
    private List<JSONObject> stays() {
        List<JSONObject> stays = new ArrayList<>();
        for (JSONObject activity : mActivities.values()) {
            if ("stay".equalsIgnoreCase(str(activity, "type")) && placeOf(activity) != null
                    && time(str(activity, "startTime"), Long.MIN_VALUE) != Long.MIN_VALUE) {
                stays.add(activity);
            }
        }
        stays.sort(Comparator.comparingLong(a -> time(str(a, "startTime"), 0)));
        return stays;
    }

    /** The newest activity that has no end time yet. */
    private String nowActivityId() {
        String id = null;
        long newest = Long.MIN_VALUE;
        for (JSONObject activity : mActivities.values()) {
            long start = time(str(activity, "startTime"), Long.MIN_VALUE);
            if ((str(activity, "endTime") == null || str(activity, "endTime").isEmpty()) && start >= newest) {
                newest = start;
                id = str(activity, "id");
            }
        }
        return id;
    }

    private boolean inCategory(JSONObject place, List<String> wanted) {
        JSONArray links = place.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            String rel = link == null ? null : str(link, "rel");
            if (!"category".equals(rel) && !"primaryCategory".equals(rel)) continue;
            String id = lastSegment(str(link, "href"));
            JSONObject category = mCategories.get(id);
            for (String name : wanted) {
                if (name.equalsIgnoreCase(id) || name.equalsIgnoreCase(str(link, "name"))
                        || category != null && name.equalsIgnoreCase(str(category, "name"))) return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private static Answer error(int status, String message) {
        return new Answer(status, new JSONObject().put("error", message));
    }

    private static void putAll(Map<String, JSONObject> store, JSONArray objects) {
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            store.put(object.getString("id"), object);
        }
    }

    /** The body's object, also when a client wraps it as {"place":{...}}. */
    private static JSONObject unwrap(String body, String singular) {
        JSONObject object = new JSONObject(body);
        return object.optJSONObject(singular) != null && !object.has("id") ? object.getJSONObject(singular) : object;
    }

    private static JSONObject copy(JSONObject object) {
        return new JSONObject(object.toString());
    }

    /** Puts base in front of each link href that is a bare path. */
    private static JSONObject absolute(JSONObject object, String base) {
        JSONArray links = object.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            String href = link == null ? null : str(link, "href");
            if (href != null && href.startsWith("/")) link.put("href", base + href);
        }
        return object;
    }

    private static boolean hasLink(JSONObject object, String rel) {
        JSONArray links = object.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && rel.equals(str(link, "rel"))) return true;
        }
        return false;
    }

    private static String placeOf(JSONObject activity) {
        JSONArray links = activity.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && "place".equals(str(link, "rel"))) return lastSegment(str(link, "href"));
        }
        return null;
    }

    private static String role(String name) {
        for (String role : ROLES) {
            if (role.equalsIgnoreCase(name)) return role;
        }
        return null;
    }

    /** A string member, or null when it is missing or JSON null (the two org.json copies differ there). */
    private static String str(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key, null);
    }

    private static String lastSegment(String href) {
        return href == null || href.endsWith("/") ? null : decode(href.substring(href.lastIndexOf('/') + 1));
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Latitude and longitude of "geo:lat,lng[,alt][;u=..;tz=..]", or null. */
    private static double[] geo(String geoUri) {
        if (geoUri == null || !geoUri.startsWith("geo:")) return null;
        String[] parts = geoUri.substring(4).split(";")[0].split(",");
        try {
            return parts.length < 2 ? null : new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in meters; a place without a location is infinitely far. */
    private static double distance(double[] a, double[] b) {
        if (b == null) return Double.POSITIVE_INFINITY;
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Milliseconds of an ISO 8601 date-time (offset as Z, +hh:mm or +hhmm; none means UTC), or fallback. */
    private static long time(String text, long fallback) {
        if (text == null || text.isEmpty()) return fallback;
        try {
            TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(
                    text.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2"), OffsetDateTime::from, LocalDateTime::from);
            return parsed instanceof OffsetDateTime ? ((OffsetDateTime) parsed).toInstant().toEpochMilli()
                    : ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            return fallback;
        }
    }

    /** Query parameters in order; a name may repeat. */
    private static final class Query {
        private final List<String[]> mPairs = new ArrayList<>();

        Query(String rawQuery) {
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    mPairs.add(new String[] {decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))});
                }
            }
        }

        List<String> all(String name) {
            List<String> values = new ArrayList<>();
            for (String[] pair : mPairs) {
                if (pair[0].equals(name)) values.add(pair[1]);
            }
            return values;
        }

        String first(String name) {
            List<String> values = all(name);
            return values.isEmpty() ? null : values.get(0);
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(first(name));
        }

        double number(String name, double fallback) {
            try {
                return first(name) == null ? fallback : Double.parseDouble(first(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
