/*
 * Robolectric tests that call the recognizer's geofence callbacks onEntered and onLeaved directly,
 * each with a fix from TestSupport.fix, and wait for the strings its event listener records. went
 * posts a past pair of stays to the stub server to build a visit history, and enterKnownPlace
 * makes a place a favourite and enters it so its transitions load. fire finds the scheduled alarm
 * whose PendingIntent carries a given action and fires it through ShadowAlarmManager, while alarms
 * counts such alarms. Together the tests check plain entry and exit, takeover by a nearer place,
 * declared entry, the about-to-leave and commute alarms, and the commute alarm being cancelled on
 * leaving.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.text.TextUtils;

import com.elrilor.android.sdk.p.db.PlacesDB;
import com.lge.ia.place.type.Place;
import com.lge.ia.stubs.aro.AroServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Geofence entries and leaves as the place manager hands them on, each with the fix that caused it,
 * and what the recognizer then tells its PlaceEventListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceEventsTest {
    private static final long MINUTE = 60000;
    /**
     * 24 × 60 × 60,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * MINUTE;
    /**
     * Intent actions used to pick the recognizer's alarms out of everything scheduled.
     */
    private static final String ABOUT_TO_LEAVE = "com.elrilor.android.sdk.broadcast.ABOUT_TO_LEAVE";
    private static final String COMMUTE = "com.elrilor.android.sdk.broadcast.COMMUTE";

    private AroServer mServer;
    private final TestSupport.Events mEvents = new TestSupport.Events();
    private AROPlaceRecognizer mRecognizer;
    private Application mApp;
    /**
     * Shadow of the application's AlarmManager, read by alarms and fire to see and trigger what
     * the recognizer scheduled.
     */
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mRecognizer = TestSupport.newRecognizer(mServer, mEvents);
        mApp = TestSupport.app();
        mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void enteringAndLeavingAPlaceIsNotified() {
        Place park = TestSupport.createPlace(mRecognizer, "Park", TestSupport.LAT, TestSupport.LNG);

        mRecognizer.onEntered(park, TestSupport.fix(park, 20));
        mEvents.await("entered Park");
        mRecognizer.onLeaved(park, TestSupport.fix(park, 700));
        mEvents.await("left Park");
    }

    @Test
    public void aNearerPlaceTakesOverFromTheOneEntered() {
        Place park = TestSupport.createPlace(mRecognizer, "Park", TestSupport.LAT, TestSupport.LNG);
        // 0.002 degrees north is about 222 m, the 200 m that the comment below speaks of.
        Place pool = TestSupport.createPlace(mRecognizer, "Pool", TestSupport.LAT + 0.002, TestSupport.LNG);

        mRecognizer.onEntered(park, TestSupport.fix(park, 20));
        mEvents.await("entered Park");
        // The pool's fence is entered 200 m on, with the park still watched.
        mRecognizer.onEntered(pool, TestSupport.fix(pool, 10));
        mEvents.await("entered Pool");
        // The exact recorded list is compared, so entering the pool must itself emit "left Park"
        // between the two entries, in this order and with nothing else.
        assertEquals(List.of("entered Park", "left Park", "entered Pool"), mEvents.mEvents);
        mRecognizer.onLeaved(park, TestSupport.fix(park, 700));
        mRecognizer.onLeaved(pool, TestSupport.fix(pool, 700));
        mEvents.await("left Pool");
    }

    @Test
    public void aDeclaredPlaceIsEnteredAndThenLeft() {
        Place library = TestSupport.createPlace(mRecognizer, "Library", TestSupport.LAT, TestSupport.LNG);

        // No fix is given; declaring the place must be enough to raise the entry event.
        assertTrue(mRecognizer.declareEnteredPlace(library).isSuccess());
        mEvents.await("entered Library");
        mRecognizer.onLeaved(library, TestSupport.fix(library, 700));
        mEvents.await("left Library");
    }

    @Test
    public void theAboutToLeaveAndCommuteAlarmsReachTheListener() throws Exception {
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", TestSupport.LAT, TestSupport.LNG);
        // Office and home lie 0.05 degrees (about 5.6 km) north and south, and work 0.1 degrees
        // north; home and work are made with an extra "Home" or "Work" argument.
        Place office = TestSupport.createPlace(mRecognizer, "Office", TestSupport.LAT + 0.05, TestSupport.LNG);
        Place home = TestSupport.createPlace(mRecognizer, "Home", TestSupport.LAT - 0.05, TestSupport.LNG, "Home");
        Place work = TestSupport.createPlace(mRecognizer, "Work", TestSupport.LAT + 0.1, TestSupport.LNG, "Work");
        // Fourteen days ago the user left home 50 minutes past today's time of day and went to
        // work; seven days ago left the cafe 20 minutes past it for the office.
        went(home, work, 50, 14);
        went(cafe, office, 20, 7);
        TestSupport.Places homes = new TestSupport.Places();
        // Reading the role back first shows that the home role is known before the alarms are
        // tested.
        mRecognizer.getRoleInfo("home", homes);
        assertEquals("Home", homes.await().get(0).getName());

        // Entering the cafe with its history must predict the move to the office, recorded as
        // "left Cafe for Office".
        enterKnownPlace(cafe);
        mEvents.await("left Cafe for Office");
        fire(ABOUT_TO_LEAVE);
        mEvents.await("about to leave Cafe");
        mRecognizer.onLeaved(cafe, TestSupport.fix(cafe, 700));
        // Arriving at the office after leaving the cafe is expected to give "going to Office".
        mRecognizer.onEntered(office, TestSupport.fix(office, 10));
        mEvents.await("going to Office");
        mRecognizer.onLeaved(office, TestSupport.fix(office, 700));

        enterKnownPlace(home);
        // The commute alarm, set once home is entered, must name both ends of the trip.
        fire(COMMUTE);
        mEvents.await("commute Home to Work");
        mRecognizer.onLeaved(home, TestSupport.fix(home, 700));
    }

    @Test
    public void aPlaceWithARoleIsAboutToBeLeftBeforeAnyRoleIsKnown() throws Exception {
        Place home = TestSupport.createPlace(mRecognizer, "Home", TestSupport.LAT, TestSupport.LNG, "Home");
        Place gym = TestSupport.createPlace(mRecognizer, "Gym", TestSupport.LAT + 0.05, TestSupport.LNG);
        // Unlike the test above, getRoleInfo is never called, so the role must work before any
        // role lookup has run.
        went(home, gym, 20, 7);

        enterKnownPlace(home);
        fire(ABOUT_TO_LEAVE);
        mEvents.await("about to leave Home");
        mRecognizer.onLeaved(home, TestSupport.fix(home, 700));
    }

    @Test
    public void leavingHomeLongBeforeTheCommuteCancelsItsAlarm() throws Exception {
        Place home = TestSupport.createPlace(mRecognizer, "Home", TestSupport.LAT, TestSupport.LNG, "Home");
        Place work = TestSupport.createPlace(mRecognizer, "Work", TestSupport.LAT + 0.1, TestSupport.LNG, "Work");
        // The recorded departure lies 180 minutes after today's time of day, so leaving now is
        // three hours early.
        went(home, work, 180, 14);
        TestSupport.Places homes = new TestSupport.Places();
        mRecognizer.getRoleInfo("home", homes);
        homes.await();

        enterKnownPlace(home);
        // Entering home must schedule exactly one commute alarm before the early leave is tested.
        TestSupport.await(() -> alarms(COMMUTE) == 1);
        // No transition is expected around now, so nothing is predicted on leaving.
        mRecognizer.onLeaved(home, TestSupport.fix(home, 700));
        mEvents.await("left Home");
        // Leaving must have removed the commute alarm, leaving none with that action.
        assertEquals(0, alarms(COMMUTE));
    }

    /**
     * Counts the scheduled alarms whose saved intent has this action; a null action never matches.
     */
    private int alarms(String action) {
        int count = 0;
        for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                count++;
            }
        }
        return count;
    }

    /** On a day some days ago, the user stayed at from until this time of day plus minutes, then at to. */
    private void went(Place from, Place to, int minutes, int daysAgo) throws Exception {
        // daysAgo * DAY is long arithmetic, so no int overflow; e.g. minutes 20, daysAgo 7 gives
        // seven days ago at 20 minutes past now's time of day.
        long left = System.currentTimeMillis() - daysAgo * DAY + minutes * MINUTE;
        // The stay at from covers the three hours up to the departure.
        TestSupport.postStay(mServer, from.getUniqueId(), left - 180 * MINUTE, left);
        // The stay at to starts 20 minutes after departure and ends 180 minutes after it.
        TestSupport.postStay(mServer, to.getUniqueId(), left + 20 * MINUTE, left + 180 * MINUTE);
    }

    /**
     * Makes the place a favourite, which the place manager's favourite searches load into the
     * recognizer's places; enters it once, which loads its transitions, leaves it and enters it again.
     */
    private void enterKnownPlace(Place place) {
        // No transitions may be stored yet, so the later wait proves that the first entry loaded
        // them.
        assertNull(PlacesDB.getPlaceTransitions(mApp, place.getUniqueId()));
        assertTrue(mRecognizer.registerFavoritePlace(place).isSuccess());
        mEvents.await("favorite " + place.getName() + " SUCCESS");
        TestSupport.Places favorites = new TestSupport.Places();
        // Count 1 at the place's own position must return this very place.
        mRecognizer.getUserPlaceInformant().searchFavoritePlaceByLocationAndCount(place.getLatitude(), place.getLongitude(), 1, favorites);
        assertEquals(place.getName(), favorites.await().get(0).getName());
        // Stored with the radius it was made with, not the default one
        TestSupport.await(() -> PlacesDB.getSizeRadius(mApp, place.getUniqueId()) == 50);

        // The first entry loads transitions; leaving and entering again makes the second entry the
        // one that acts on them.
        mRecognizer.onEntered(place, TestSupport.fix(place, 10));
        TestSupport.await(() -> !TextUtils.isEmpty(PlacesDB.getPlaceTransitions(mApp, place.getUniqueId())));
        mRecognizer.onLeaved(place, TestSupport.fix(place, 700));
        mRecognizer.onEntered(place, TestSupport.fix(place, 10));
    }

    /** Fires the alarm set for the action, once it is set. */
    private void fire(String action) {
        // A one-element array lets the lambda hand out the alarm; if several match, the last one
        // wins.
        ScheduledAlarm[] found = new ScheduledAlarm[1];
        TestSupport.await(() -> {
            for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
                if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    found[0] = alarm;
                }
            }
            return found[0] != null;
        });
        // The alarm must be set for a future time before it is fired by hand.
        assertTrue(found[0].getTriggerAtMs() > System.currentTimeMillis());
        mAlarms.fireAlarm(found[0]);
    }
}
