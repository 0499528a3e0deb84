/*
 * Robolectric tests that hand an AROApiCommQA requestor to PlaceApi and check what getById reports
 * from the stub server. The two getById helpers turn the asynchronous WebListener callbacks into
 * one value and wait for it: the place name on success, the WebException code on a failure with an
 * exception, or "failed" otherwise. The tests check a found place, a 404, the missing-credentials
 * code for an empty token, and that building a second requestor leaves the first one's token
 * alone.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;

import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.http.AROApiCommQA;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.stubs.aro.AroServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The direct QA requestor: a caller hands it to an API in place of the place manager's facilities.
 */
@RunWith(RobolectricTestRunner.class)
public class QaRequestorTest {
    private AroServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** What one getById through the QA requestor with this token gives: the place's name, or the failure code. */
    private Object getById(String token, String id) {
        // Builds a new requestor per call, so each request uses only the given token.
        return getById(new AROApiCommQA(token), id);
    }

    private Object getById(AROApiCommQA requestor, String id) {
        // One-element array so the anonymous listener can store the outcome; null means no
        // callback yet, and the poll below waits for that to change.
        Object[] outcome = new Object[1];
        new PlaceApi(requestor).getById(TestSupport.app(), id, new WebListener<Place>() {
            @Override
            public void sendWebSuccess(Place place) {
                outcome[0] = place.getName();
            }

            @Override
            public void sendWebFailure(WebException e) {
                outcome[0] = e.getCode();
            }

            @Override
            public void sendWebFailure() {
                outcome[0] = "failed";
            }
        });
        TestSupport.await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void makesARequestWithItsBearerToken() {
        // The recognizer only creates the place on the server; the requests under test go through
        // the QA requestor instead.
        AROPlaceRecognizer recognizer = TestSupport.newRecognizer(mServer, new TestSupport.Events());
        String cafe = TestSupport.createPlace(recognizer, "Cafe", TestSupport.LAT, TestSupport.LNG).getUniqueId();

        assertEquals("Cafe", getById("qa-token", cafe));
        // An unknown id comes back as the server's HTTP status code through
        // sendWebFailure(WebException).
        assertEquals(404, getById("qa-token", "missing"));
        // Without a token nothing is sent.
        assertEquals(WebException.CODE_MISSING_CREDENTIALS, getById("", cafe));
    }

    @Test
    public void aLaterRequestorDoesNotChangeTheTokenOfAnEarlierOne() {
        AROPlaceRecognizer recognizer = TestSupport.newRecognizer(mServer, new TestSupport.Events());
        String cafe = TestSupport.createPlace(recognizer, "Cafe", TestSupport.LAT, TestSupport.LNG).getUniqueId();
        AROApiCommQA first = new AROApiCommQA("qa-token");
        // Built and discarded after first; if the token lived in shared state, this empty one
        // would replace it and the request below would fail with the missing-credentials code.
        new AROApiCommQA("");

        assertEquals("Cafe", getById(first, cafe));
    }
}
