/*
 * Turns Android location updates into calls on the owning BulkyEngineActivity, gated by two flags.
 * enable() records whether the game wants locations, and onPause/onResume record whether the
 * activity is in front; updates are requested only when both allow it. Requests made through
 * enable() are posted to the UI thread with runOnUiThread, while the lifecycle and provider
 * callbacks register or remove updates directly. Received fixes and status changes are forwarded
 * to the activity.
 */
package com.prinenor.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class BulkyEngineGeolocation implements LocationListener {

	/* Sensors */
	protected LocationManager m_locationManager;
	/**
	 * Activity that supplies the LocationManager, runs the queued UI-thread work and receives the
	 * forwarded location and status callbacks.
	 */
	protected BulkyEngineActivity m_listener;
	protected int m_nSensorDelay;
	/**
	 * GPS updates are requested only while this is null.
	 */
	protected Location m_location;
	
	protected boolean m_bEnabled = false;
	/**
	 * Starts true, so enabling before the first onResume only sets the flag and the actual
	 * registration happens in onResume.
	 */
	protected boolean m_bPaused = true;
	
	protected BulkyEngineGeolocation(BulkyEngineActivity activity, LocationListener listener) {
		m_listener = activity;
		m_locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public static BulkyEngineGeolocation getGeolocation(BulkyEngineActivity activity)
	{
		
		return new BulkyEngineGeolocation(activity, activity);
		
	}
	
	public void enable(boolean bEnable) {
		if (m_bEnabled != bEnable) {
			Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  enable : " + bEnable + "(paused: " + m_bPaused + ")"));
			m_bEnabled = bEnable;
			// While paused only the flag changes; onResume registers later if it is still set.
			if (!m_bPaused) {
				if (m_bEnabled) {
					registerEventQueued();
				}
				else {
					unregisterEventQueued();
				}
			}
		}
	}
	
	public void onPause() {
		m_bPaused = true;
		if (m_bEnabled) {
			unregisterEvent();
		}
	}
	
	public void onResume() {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  onResume()"));
		
		// Guard keeps a second onResume without an onPause in between from registering again.
		if (m_bPaused) {
			m_bPaused = false;
			if (m_bEnabled) {
				registerEvent();
			}
		}
	}
	
	protected void registerEvent() {
		
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  test getLocation()\n"));
		
		try {
			m_locationManager = (LocationManager) m_listener.getSystemService(Context.LOCATION_SERVICE);
		
			boolean isGPSEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
			// With both providers off nothing is requested; a later onProviderEnabled for GPS
			// tries again.
			if (!isGPSEnabled && !isNetworkEnabled) {
			} 
			else {
				if (isNetworkEnabled) {
					// Arguments are the minimum time in milliseconds and minimum distance in
					// meters, so updates come at most about once a minute and after a move of 1000
					// m.
					m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1000, this);
				}
		
				if (isGPSEnabled) {
					if (m_location == null) {
						m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1000, this);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void registerEventQueued() {
		
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  registerEvent() : " + this));
		
		// Posted to the UI thread so requestLocationUpdates runs on a thread with a Looper, where
		// the callbacks are then delivered.
		m_listener.runOnUiThread(new QueueTypeLocationEnableEvent(this) {
			@Override
			public void run() {
				m_geolocation.registerEvent();
			}
		});
		
	}
	
	protected void unregisterEvent() {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  unregisterEvent\n"));
		// Removes every request made with this listener, network and GPS alike.
		m_locationManager.removeUpdates(this);
	}
	
	protected void unregisterEventQueued() {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  unregisterEvent\n"));
		m_listener.runOnUiThread(new QueueTypeLocationEnableEvent(this) {
			@Override
			public void run() {
				m_geolocation.unregisterEvent();
			}
		});
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  onLocationChanged : " + location.getLatitude() + " - " + location.getLongitude()));
		
		// Forwards only when both the activity and the location are non-null.
		if (m_listener != null && location != null)
		m_listener.onLocationChanged(location);
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  onProviderDisabled\n"));
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			// Removing and registering again drops the GPS request and renews the network request
			// if that provider is still on.
			unregisterEvent();
			registerEvent();
		}
	}
	@Override
	public void onProviderEnabled(String provider) {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  onProviderEnabled\n"));
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			// Registering again adds the GPS request now that the provider is back.
			registerEvent();
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("BulkyEngine", String.format("BulkyEngineGeolocation  onStatusChanged\n"));
		m_listener.onStatusChanged(provider, status, extras);
	}
	
	/**
	 * Runnable that carries the geolocation to act on; each anonymous subclass supplies run().
	 */
	protected abstract class QueueTypeLocationEnableEvent implements Runnable {
		
		protected BulkyEngineGeolocation m_geolocation;
		
		public QueueTypeLocationEnableEvent(BulkyEngineGeolocation loc) {
			m_geolocation = loc;
			
		}
	}
}
