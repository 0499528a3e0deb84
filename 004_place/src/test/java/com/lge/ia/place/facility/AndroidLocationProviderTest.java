/*
 * Checks that a location request answers once. The answer is a dummy fix whose provider is
 * "unknown" when nothing comes before the timeout, or the real fix when one does.
 */
package com.lge.ia.place.facility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lge.ia.place.type.LocationAccuracy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocationProviderTest {

	@Test
	public void answersWithAFixOrTheUnknownFixWhenNoneComes() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AndroidLocationProvider provider = new AndroidLocationProvider(app);
		List<Location> answers = new ArrayList<Location>();

		provider.requestLocation(LocationAccuracy.HIGH, 500, answers::add);
		// At 499 ms of the 500 ms timeout nothing has answered; the last millisecond brings the
		// dummy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, answers.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("unknown", answers.get(0).getProvider());

		provider.requestLocation(LocationAccuracy.HIGH, 5000, answers::add);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling past the 5000 ms timeout must not add a second answer to a request the fix
		// already answered, so there are two answers in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, answers.size());
		assertEquals(37.5665, answers.get(1).getLatitude(), 0);
		// The provider also keeps the delivered fix as its last location.
		assertEquals(126.978, provider.getLastLocation().getLongitude(), 0);
	}
}
