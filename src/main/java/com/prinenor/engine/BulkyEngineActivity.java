/*
 * Hosts the native engine on Android: it loads the BulkyEngine library, publishes itself in
 * BulkyEngineJNI.activity, and forwards each lifecycle step, key, touch and trackball event,
 * orientation change, location fix and store answer to a static native of BulkyEngineJNI. It owns
 * a geolocation, paused and resumed with the activity, and an in-app shop, which gets create,
 * start, resume and destroy from it. A purchase comes back through onActivityResult to the shop,
 * which reports through the IInAppCallback methods implemented here, and these pass on to the
 * engine.
 */
package com.prinenor.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prinenor.service.GooglePlayShopManager;
import com.prinenor.service.IInAppCallback;
import com.prinenor.service.IInAppShop;

public class BulkyEngineActivity extends Activity implements LocationListener, IInAppCallback {

	static {
		System.loadLibrary("BulkyEngine");
	}

	/* Reached by the engine through BulkyEngineJNI.activity */
	protected BulkyEngineGeolocation m_geolocation;
	protected IInAppShop m_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the geolocation, the shop and the engine's onCreate run, so the engine can
		// reach this activity from its first call; the tests check it is this very instance.
		BulkyEngineJNI.activity = this;
		m_geolocation = BulkyEngineGeolocation.getGeolocation(this);
		m_shop = new GooglePlayShopManager();
		m_shop.onCreate(this);
		BulkyEngineJNI.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_shop.onStart(this);
		BulkyEngineJNI.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fixes reach the engine only between onResume and onPause; the tests see a fix sent while
		// paused not counted.
		m_geolocation.onResume();
		m_shop.onResume(this);
		BulkyEngineJNI.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_geolocation.onPause();
		BulkyEngineJNI.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		BulkyEngineJNI.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BulkyEngineJNI.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Shop and engine are torn down before super.onDestroy; the shop test sees the billing
		// connection unbound by the end of destroy.
		m_shop.onDestroy(this);
		BulkyEngineJNI.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BulkyEngineJNI.onKeyDownEvent(keyCode, event);
		// The engine sees every key, but the answer and any default handling still come from
		// Activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		BulkyEngineJNI.onKeyUpEvent(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BulkyEngineJNI.onTouchEvent(event);
		// Every touch is consumed here, whatever the engine does with it.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		BulkyEngineJNI.onTrackballEvent(event);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the new orientation is passed on, not the rest of the configuration.
		BulkyEngineJNI.onScreenOrientationChanged(newConfig.orientation);
	}

	/**
	 * A buy answered with any other request code or result code, such as RESULT_CANCELED, is
	 * dropped, and the engine hears nothing of it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the store's buy screen opened by buyItem
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			((GooglePlayShopManager) m_shop).processPurchaseResult(data, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		BulkyEngineJNI.onLocation(location);
	}

	@Override
	public void onInAppItemInfoRetrieved(Object[] infos) {
		BulkyEngineJNI.onInAppItemInfoRetrieved(infos);
	}

	@Override
	public void onInAppItemPurchased(int itemId) {
		// The id is the one given to addItem, so the engine gets back its own number for bought
		// and restored items alike.
		BulkyEngineJNI.onItemBought(itemId);
	}
}
