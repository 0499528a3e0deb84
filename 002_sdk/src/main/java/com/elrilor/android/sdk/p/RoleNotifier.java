package com.elrilor.android.sdk.p;

import android.content.Context;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.apiobjects.Person;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.listener.PlaceEventListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoleNotifier {
    private static final String TAG = RoleNotifier.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String PREF_KEY_HOMES = "homePlaceIds";
    private static final String PREF_KEY_WORKS = "workPlaceIds";
    private static final String PREF_KEY_PENDING_NOTIFICATION = "roleNotificationIsPending";

    private final SecurePreferences mSecurePreferences;

    public RoleNotifier(Context context) {
        mSecurePreferences = new SecurePreferences(context.getApplicationContext());
    }

    public Set<String> getHomePlaceIds() {
        return mSecurePreferences.getStringSet(PREF_KEY_HOMES, null);
    }

    public Set<String> getWorkPlaceIds() {
        return mSecurePreferences.getStringSet(PREF_KEY_WORKS, null);
    }

    /**
     * Checks if there are any newly discovered homes or workplaces after the given current {@link Person} instance is
     * processed. In case any new home or work is found, request for place details to notify host application by calling
     * {@link PlaceEventListener#onDetectRoleChanged}. In case of any failures, saves the state to notify
     * again on a later call.
     */
    public static void processPerson(final Context context, final AROPlaceRecognizer placeRecognizer, Person person) {

        RoleNotifier roleNotifier = new RoleNotifier(context);
        if (!roleNotifier.updateKnownRoles(person) && !roleNotificationPending(context)) {
            return;
        }

        if (placeRecognizer.isClosed()) {
            setRoleNotificationPending(context, true);
            return;
        }
        Set<String> placeIds = person.getAllRoleIds();
        PlaceApi placeApi = new PlaceApi(placeRecognizer.getPlaceManagerFacilities());
        placeApi.makeBulkPlacesRequest(context, placeIds, new WebListener<List<Place>>() {
            @Override
            public void sendWebFailure() {
                setRoleNotificationPending(context, true);
            }

            @Override
            public void sendWebFailure(WebException webThrowable) {
                setRoleNotificationPending(context, true);
            }

            @Override
            public void sendWebSuccess(List<Place> results) {

                PlaceEventListener placeListener = placeRecognizer.getPlaceEventListener();
                if (placeListener == null) {
                    setRoleNotificationPending(context, true);
                } else {
                    placeListener.onDetectRoleChanged(Utils.getLgePlacesForAroPlacesConvertUnknown(placeRecognizer, results));
                    setRoleNotificationPending(context, false);
                }

            }

        });

    }

    /**
     * Adds the new given list of homes to the already known home place ids in this app's preferences
     *
     * @param homeIds new place Ids to add to the known list
     * @return the Set of new place Ids that was not known to the app before from thie <code>homeIds</code>
     */
    public Set<String> updateKnownHomeIds(Collection<String> homeIds) {
        return updateKnownRoleIds(homeIds, PREF_KEY_HOMES);

    }

    /**
     * Adds the new given list of work places to the already known work place ids in this app's preferences
     *
     * @param workIds new place Ids to add to the known list
     * @return the Set of new place Ids that was not known to the app before from thie <code>workIds</code>
     */
    public Set<String> updateKnownWorkIds(Collection<String> workIds) {
        return updateKnownRoleIds(workIds, PREF_KEY_WORKS);

    }

    public boolean updateKnownRoles(Person person) {
        Collection<String> list;
        boolean foundNewRoles = false;

        list = person.getHomeIds();
        if (!list.isEmpty())
            foundNewRoles = updateKnownHomeIds(list) != null;

        list = person.getWorkIds();
        if (!list.isEmpty()) {
            // work ids are always stored, even if new homes were already found
            boolean foundNewWorks = updateKnownWorkIds(list) != null;
            foundNewRoles = foundNewRoles || foundNewWorks;
        }

        return foundNewRoles;
    }

    private Set<String> updateKnownRoleIds(Collection<String> list, String prefKey) {
        Set<String> temp = mSecurePreferences.getStringSet(prefKey, null);

        Set<String> ret = new HashSet<String>();

        if (temp != null) {
            for (String id : list) {
                if (!temp.contains(id)) {
                    ret.add(id);
                }
            }
        } else {
            if (list != null && !list.isEmpty()) {
                ret.addAll(list);
            } else
                return null;
        }

        if (ret.isEmpty())
            return null;
        // if this is a first time in case of a fresh app launch
        if (temp == null) {
            mSecurePreferences.put(prefKey, ret);
        } else {
            temp.addAll(list);
            mSecurePreferences.put(prefKey, temp);
        }

        return ret;
    }

    private static boolean roleNotificationPending(Context context) {
        return new SecurePreferences(context).getBoolean(PREF_KEY_PENDING_NOTIFICATION, false);
    }

    private static void setRoleNotificationPending(Context context, boolean pending) {
        new SecurePreferences(context).put(PREF_KEY_PENDING_NOTIFICATION, pending);
    }

}
