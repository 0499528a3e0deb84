/*
 * Robolectric tests of the AroContextualSdk constructor. They check that it keeps its context,
 * percent-encodes object ids into URLs and makes newInternalInstance available only after an SDK
 * was built. They also check that it rejects a null or empty application id, a plain http URL and
 * a denied location or internet permission, each with its own exception class.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AroContextualSdkTest {
    private static final String URL = "https://127.0.0.1:8443";

    @Test
    public void constructsAndRemembersItsSettings() {
        Application app = TestSupport.grantedApp();
        // Before any SDK has been constructed, newInternalInstance returns null.
        assertNull(AroContextualSdk.newInternalInstance(app));
        AroContextualSdk sdk = new AroContextualSdk(app, "test-application", URL);
        assertEquals(app, sdk.getContext());
        assertFalse(sdk.isUserCreated());
        // The id is percent-encoded, so the space and the slash stay inside one path segment.
        assertEquals(URL + "/v1/places/a%20b%2Fc", sdk.getObjectUrl("/v1/places", "a b/c"));
        AroContextualSdk internal = AroContextualSdk.newInternalInstance(app);
        assertNotNull(internal);
        assertEquals(URL + "/v1/people/%40me", internal.getObjectUrl("/v1/people", "@me"));
    }

    /**
     * Passes only when construction throws exactly the expected class, not a subclass. fail throws
     * an AssertionError, which is an Error, so the catch below does not swallow it.
     */
    private static void assertRejected(Class<? extends Exception> expected, Application app, String appId, String url) {
        try {
            new AroContextualSdk(app, appId, url);
            fail("accepted " + appId + " " + url);
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void rejectsMissingIdsPlainHttpAndMissingPermissions() {
        Application app = TestSupport.grantedApp();
        assertRejected(NullPointerException.class, app, null, URL);
        assertRejected(IllegalArgumentException.class, app, "", URL);
        assertRejected(IllegalArgumentException.class, app, "test-application", "http://127.0.0.1:8443");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertRejected(SecurityException.class, app, "test-application", URL);
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        assertRejected(SecurityException.class, app, "test-application", URL);
    }
}
