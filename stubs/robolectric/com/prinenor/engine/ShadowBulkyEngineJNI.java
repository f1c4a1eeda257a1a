/*
 * Stand-in for the native engine (the library BulkyEngine), which is not rebuilt: a Robolectric
 * shadow of BulkyEngineJNI for the natives the project calls. It prints each call it receives
 * with its arguments and keeps them, name first, for a test to read.
 */
package com.prinenor.engine;

import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BulkyEngineJNI.class)
public class ShadowBulkyEngineJNI {

	public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	private static void receive(Object... call) {
		String line = Arrays.deepToString(call);
		System.out.println("engine <- " + line.substring(1, line.length() - 1).replaceFirst(",", ""));
		calls.add(call);
	}

	/** The calls of the native of that name, each its arguments. */
	public static List<Object[]> callsOf(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (calls) {
			for (Object[] call : calls) {
				if (call[0].equals(name)) {
					found.add(Arrays.copyOfRange(call, 1, call.length));
				}
			}
		}
		return found;
	}

	/** Waits up to five seconds for that many calls of that name, as some come from other threads. */
	public static List<Object[]> await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 500 && callsOf(name).size() < count; i++) {
			Thread.sleep(10);
		}
		return callsOf(name);
	}

	public static void reset() {
		calls.clear();
	}

	@Implementation
	protected static void onCreate() { receive("onCreate"); }

	@Implementation
	protected static void onStart() { receive("onStart"); }

	@Implementation
	protected static void onResume() { receive("onResume"); }

	@Implementation
	protected static void onDestroy() { receive("onDestroy"); }

	@Implementation
	protected static void onRestart() { receive("onRestart"); }

	@Implementation
	protected static void onPause() { receive("onPause"); }

	@Implementation
	protected static void onStop() { receive("onStop"); }

	@Implementation
	protected static void onLocation(Location location) { receive("onLocation", location); }

	@Implementation
	protected static void onKeyDownEvent(int keyCode, KeyEvent event) { receive("onKeyDownEvent", keyCode, event); }

	@Implementation
	protected static void onKeyUpEvent(int keyCode, KeyEvent event) { receive("onKeyUpEvent", keyCode, event); }

	@Implementation
	protected static void onTouchEvent(MotionEvent event) { receive("onTouchEvent", event); }

	@Implementation
	protected static void onTrackballEvent(MotionEvent event) { receive("onTrackballEvent", event); }

	@Implementation
	protected static void onScreenOrientationChanged(int orientation) { receive("onScreenOrientationChanged", orientation); }

	@Implementation
	protected static void onInAppItemInfoRetrieved(Object[] responses) { receive("onInAppItemInfoRetrieved", responses); }

	@Implementation
	protected static void onItemBought(int itemId) { receive("onItemBought", itemId); }
}
