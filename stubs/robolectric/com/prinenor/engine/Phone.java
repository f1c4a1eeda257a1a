/*
 * Stand-in for the device: `mvn test -Dtest=Phone` starts the app under Robolectric as a phone would,
 * with the Play Store stand-in bound and the network location provider on. The engine's part
 * turns location on and fetches two items while a fix arrives; then the user leaves the app.
 */
package com.prinenor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.vending.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void start() throws Exception {
		new PlayStore(RuntimeEnvironment.getApplication())
				.sell("gold_coins", 990000, "EUR", "Bag of gold coins")
				.sell("no_ads", 2490000, "EUR", "No more ads")
				.bind();
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		ActivityController<BulkyEngineActivity> app = Robolectric.buildActivity(BulkyEngineActivity.class).setup();
		BulkyEngineActivity activity = (BulkyEngineActivity) BulkyEngineJNI.activity;

		activity.m_geolocation.enable(true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		activity.m_shop.addItem(1, "gold_coins", true);
		activity.m_shop.addItem(2, "no_ads", false);
		activity.m_shop.fetchInAppsInfos(activity);
		ShadowBulkyEngineJNI.await("onInAppItemInfoRetrieved", 1);

		app.pause().stop().destroy();
	}
}
