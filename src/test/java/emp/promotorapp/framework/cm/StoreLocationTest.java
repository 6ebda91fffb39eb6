/*
 * Checks the store location screen: a GPS location is shown as latitude, longitude and a looked-up
 * address, and submitting it stores the coordinates on the store record. With GPS switched off,
 * the screen asks the user to turn it on instead. `gps` prepares the permission and the provider
 * state, and must run before the screen starts, since the screen checks both as it opens.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SetLocationActivity;

/** Job 12: the store's location (门店定位) from a GPS fix, its address, and its upload. */
public class StoreLocationTest extends StoreTest {
	private LocationManager gps(boolean on) {
		// The permission is granted before the location service is used, so the screen can
		// register for updates.
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	@Test
	public void turnsAFixIntoAnAddressAndSavesIt() throws Exception {
		LocationManager lm = gps(true);
		login("zhangli");
		// setup() takes the activity through create, start and resume before the pause and resume
		// below.
		ActivityController<CM_SetLocationActivity> c = Robolectric.buildActivity(CM_SetLocationActivity.class,
				new Intent(app, CM_SetLocationActivity.class)).setup();
		// The user leaves the screen briefly and comes back before the fix.
		c.pause().resume();
		// `c.get()` returns the same activity instance after the pause and resume, so the location
		// must reach it through whatever listener resume leaves registered.
		CM_SetLocationActivity a = c.get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2481);
		fix.setLongitude(120.1688);
		fix.setTime(System.currentTimeMillis());
		// The location is given both a wall-clock time and an elapsed-realtime time, so it carries
		// the timing fields of a full location.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// The address is the last field filled, after a lookup, so waiting on it covers latitude
		// and longitude as well.
		waitFor(() -> text(a, R.id.tv_address).length() > 0);
		assertEquals("30.2481", text(a, R.id.tv_latitude));
		assertEquals("120.1688", text(a, R.id.tv_longitude));
		assertEquals("浙江省杭州市上城区人民路101号", text(a, R.id.tv_address));

		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "上传成功".equals(toast()));
		JsonObject store = backend.find("Clients", "ClientID", 101);
		// A delta of 0 demands exactly the coordinates that were simulated, so no rounding is
		// allowed on the way to the store record.
		assertEquals(30.2481, store.get("Latitude").getAsDouble(), 0);
		assertEquals(120.1688, store.get("Longitude").getAsDouble(), 0);
	}

	@Test
	public void asksForGpsWhenItIsOff() throws Exception {
		gps(false);
		login("zhangli");
		start(CM_SetLocationActivity.class, new Intent(app, CM_SetLocationActivity.class));
		// The toast is read right after start, with no wait, so the GPS check happens while the
		// screen opens.
		assertEquals("请确保GPS已开启，以便获取准确坐标", toast());
	}
}
