/*
 * Robolectric tests that drive a real BulkyEngineActivity while ShadowBulkyEngineJNI stands for
 * the engine and records each native call, name first. Each test clears that record, builds the
 * activity up to resumed and reads the calls back by name. One test checks the order in which
 * lifecycle and input calls arrive. The others drive the shadow location manager and count which
 * fixes reach onLocation.
 */
package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BulkyEngineActivityTest {

	private ActivityController<BulkyEngineActivity> controller;
	private BulkyEngineActivity activity;
	private LocationManager locationManager;
	private long minutes;

	@Before
	public void launch() {
		// The record is static, so without this the calls of the previous test's activity would
		// still be counted.
		ShadowBulkyEngineJNI.reset();
		locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// setup() runs the activity up to resumed, which yields the first three expected calls:
		// onCreate, onStart, onResume.
		controller = Robolectric.buildActivity(BulkyEngineActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void lifecycleAndInputReachTheEngine() {
		assertSame(activity, BulkyEngineJNI.activity);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
		activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The expected list has onScreenOrientationChanged and no second onCreate, so the activity
		// must take this change without being rebuilt.
		controller.configurationChange(landscape);
		// restart() yields onRestart and then onStart, which is why onStart appears twice in the
		// expected list although only one more resume() follows.
		controller.pause().stop().restart().resume().pause().stop().destroy();

		List<String> names = new ArrayList<String>();
		for (Object[] call : ShadowBulkyEngineJNI.calls) {
			names.add((String) call[0]);
		}
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onKeyDownEvent", "onKeyUpEvent", "onTouchEvent",
				"onTrackballEvent", "onScreenOrientationChanged", "onPause", "onStop", "onRestart", "onStart", "onResume",
				"onPause", "onStop", "onDestroy"), names);
		// callsOf strips the name, so index 0 is the first argument: the key code.
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, ShadowBulkyEngineJNI.callsOf("onKeyUpEvent").get(0)[0]);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, ShadowBulkyEngineJNI.callsOf("onScreenOrientationChanged").get(0)[0]);
	}

	/** Simulates a network fix and answers how many fixes the engine has had. */
	private int fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// a minute apart, as the geolocation asks for at most one fix a minute
		location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(++minutes));
		shadowOf(locationManager).simulateLocation(location);
		// Runs what the fix queued on the main looper before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The count covers the whole test so far, not just this fix.
		return ShadowBulkyEngineJNI.callsOf("onLocation").size();
	}

	@Test
	public void fixesReachTheEngineWhileEnabledAndResumed() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		activity.m_geolocation.enable(true);
		fix(48.8584, 2.2945);
		fix(45.7640, 4.8357);
		List<Object[]> fixes = ShadowBulkyEngineJNI.callsOf("onLocation");
		assertEquals(2, fixes.size());
		assertEquals(48.8584, ((Location) fixes.get(0)[0]).getLatitude(), 1e-9);
		assertEquals(4.8357, ((Location) fixes.get(1)[0]).getLongitude(), 1e-9);

		// While paused the fix is dropped, so the count stays 2; after resume the same fix counts
		// and it becomes 3.
		controller.pause();
		assertEquals(2, fix(43.2965, 5.3698));
		controller.resume();
		assertEquals(3, fix(43.2965, 5.3698));
		// Once disabled, a fix is dropped even though the activity is resumed, so the count stays
		// 3.
		activity.m_geolocation.enable(false);
		assertEquals(3, fix(48.8584, 2.2945));
	}

	@Test
	public void networkFixesGoOnWhenGpsIsTurnedOff() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.m_geolocation.enable(true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Lets the provider change be delivered before the fix, so the fix is counted only if
		// turning GPS off left the network updates running.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fix(48.8584, 2.2945));
	}

	@Test
	public void noProviderNoFix() {
		// The network provider is never enabled here, so with GPS off no provider is left to
		// register.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.m_geolocation.enable(true);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertEquals(0, fix(48.8584, 2.2945));
	}
}
