/*
 * Checks that SecurePreferences values of three types outlive the instance that wrote them. It
 * also checks that neither the key nor the plain value appears in the backing shared-preferences
 * file.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrilor.android.contextsdk.p.SecurePreferences;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void valuesRoundTripAndAreStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences prefs = new SecurePreferences(context);
        prefs.put("token", "secret-value");
        prefs.put("tags", Collections.singleton("home"));
        prefs.put("count", 7L);

        // A second instance reads what the first one wrote, so the values live in storage, not in
        // the instance.
        SecurePreferences again = new SecurePreferences(context);
        assertEquals("secret-value", again.getString("token"));
        assertEquals(Collections.singleton("home"), again.getStringSet("tags", null));
        assertEquals(7L, again.getLong("count", 0));

        // The backing file is read directly; neither the key "token" nor the plain value may
        // appear in it, so both are transformed before they are written.
        Map<String, ?> raw = context.getSharedPreferences("com.elrilor.android.contextsdk.settings",
                Context.MODE_PRIVATE).getAll();
        assertFalse(raw.containsKey("token"));
        assertFalse(raw.values().contains("secret-value"));

        // The cast picks the String overload; storing null clears that value while the "count"
        // entry stays.
        again.put("token", (String) null);
        assertNull(again.getString("token"));
        assertTrue(again.containsKey("count"));
    }
}
