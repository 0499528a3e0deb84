/*
 * Robolectric tests of preconditions and failure paths: the recognizer refuses a server URL that
 * is not https, an AsyncSynchronizer whose wait ends by timeout or interruption stays failed when
 * a late result arrives, and failures from a running or stopped server reach both the caller and
 * its listener as ResultStatus values. No shared fixture is used; failuresReachTheCaller starts
 * and stops its own server.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrilor.android.sdk.p.AsyncSynchronizer;
import com.lge.ia.place.type.Place;
import com.lge.ia.stubs.aro.AroServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test(expected = IllegalArgumentException.class)
    public void theServerIsReachedOverHttpsOnly() {
        // The constructor must throw IllegalArgumentException for an http URL, which the expected
        // attribute checks.
        new AROPlaceRecognizer(TestSupport.app(), "http://localhost:8443");
    }

    @Test
    public void aCallThatGetsNoAnswerFailsAsADisconnectedNetwork() {
        AsyncSynchronizer synchronizer = new AsyncSynchronizer();
        // Thirty seconds pass.
        synchronizer.await();
        // An answer that comes too late changes nothing.
        synchronizer.setSuccessResult("late");
        assertFalse(synchronizer.wasSuccessful());
        // The status text is "FAIL - " and the code, then " : " and the message passed to
        // getResultStatus.
        assertEquals("FAIL - NETWORK_DISCONNECTED : Error creating ARO Place",
                synchronizer.getResultStatus("Error creating ARO Place").toString());
    }

    @Test
    public void anInterruptedWaitFailsAndALateAnswerChangesNothing() {
        AsyncSynchronizer synchronizer = new AsyncSynchronizer();
        // Setting the interrupt flag first makes await return at once instead of waiting.
        Thread.currentThread().interrupt();
        synchronizer.await();
        // Thread.interrupted reports that await left the flag set and clears it, so it does not
        // carry into later tests on this thread.
        assertTrue(Thread.interrupted());
        synchronizer.setSuccessResult("late");
        assertFalse(synchronizer.wasSuccessful());
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        AroServer server = TestSupport.startServer();
        AROPlaceRecognizer recognizer = TestSupport.newRecognizer(server, new TestSupport.Events());
        TestSupport.Places missing = new TestSupport.Places();
        // An unknown id yields SERVER_INTERNAL_ERROR rather than a not-found status.
        recognizer.getPlaceSearcher().getPlace("missing", missing);
        TestSupport.await(() -> missing.mStatus != null);
        assertEquals("FAIL - SERVER_INTERNAL_ERROR", missing.mStatus.toString());

        // With the server stopped, createPlace returns the failure with its message, and the
        // listener gets the same code without one.
        server.stop();
        TestSupport.Places created = new TestSupport.Places();
        assertEquals("FAIL - NETWORK_DISCONNECTED : Error creating ARO Place",
                recognizer.createPlace(new Place("new", "Cafe", TestSupport.LAT, TestSupport.LNG), created).toString());
        assertEquals("FAIL - NETWORK_DISCONNECTED", created.mStatus.toString());
    }
}
