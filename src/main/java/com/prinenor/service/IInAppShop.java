package com.prinenor.service;

import android.app.Activity;

/**
 * In app store, driven by the activity and called by the engine
 *
 */
public interface IInAppShop
{
	String getStoreName();

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onDestroy(Activity activity);

	void addItem(int id, String itemName, boolean isConsume);

	void fetchInAppsInfos(IInAppCallback activity);

	void restoreItems(IInAppCallback activity);

	void buyItem(Activity activity, int id, int value);
}
