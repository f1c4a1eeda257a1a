package com.prinenor.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google play store manager
 *
 */
public class GooglePlayShopManager implements IInAppShop
{
	
	private String packageName;
	Bundle skuDetails;

	/**
	 * Google play store service
	 */
	private IInAppBillingService mService;

	/**
	 * Connector for google play store service
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Items and linked id
	 * Fill me before the start of the game
	 */
	private SparseArray<String> items = new SparseArray<String>();
	private SparseBooleanArray isConsumable = new SparseBooleanArray();

	public SparseArray<String> getItems() {
		return items;
	}

	public int getKey(String value){

		for(int i=0;i<items.size();i++){

			if(items.get(items.keyAt(i)) != null && items.get(items.keyAt(i)).equals(value)){

				return items.keyAt(i);
			}
		}

		return -1;

	}

	/** {@inheritDoc} */
	@Override
	public String getStoreName()
	{
		return "GOOGLE_PLAY";
	}

	@Override
	public void onCreate(Activity activity) 
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		packageName = activity.getPackageName();
	}

	@Override
	public void onStart(Activity activity) 
	{
		// nothing for this time
	}

	@Override
	public void onResume(Activity activity) 
	{
		// nothing for this time
	}

	@Override
	public void onDestroy(Activity activity) 
	{
		// destroy google play service 
		// connection
		if (mServiceConn != null) 
		{
			activity.unbindService(mServiceConn);
		}
	}

	@Override
	public void addItem(int id, String itemName, boolean isConsume) 
	{
		// add the object to the list
		if(this.items == null) this.items = new SparseArray<String>();
		this.items.put(id, itemName);
		// add flag telling if this item can be consumed or not
		if(this.isConsumable == null) this.isConsumable = new SparseBooleanArray();
		this.isConsumable.put(id, isConsume);
	}

	@Override
	public void fetchInAppsInfos(final IInAppCallback activity) {

		ArrayList<String> skuList = new ArrayList<String>();

		for(int i = 0; i < items.size(); i++) 
		{
			int key = items.keyAt(i);
			// get the object by the key.
			String itemName = items.get(key);
			// add the sku list
			if(itemName != null) skuList.add(itemName);  
		}

		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		new Thread(new Runnable() {
			public void run() {
				try {

					skuDetails = mService.getSkuDetails(3, 
							packageName, "inapp", querySkus);


					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) 
					{
						ArrayList<String> responseList
						= skuDetails.getStringArrayList("DETAILS_LIST");

						ArrayList<String> bulkyServicesInfos = new ArrayList<String>(); 

						for (String thisResponse : responseList) 
						{

							// in app API is very bad for information
							// be reactive here
							JSONObject object = new JSONObject(thisResponse);
							String productId = object.getString("productId");

							// Easiest way to deal with that is to put the name of the product id from google play store in
							// shop info so engine could get it and fill prinenor in app callbacks
							// Engine will get the product Id and use XML to get the in app id in Engine

							bulkyServicesInfos.add(Integer.toString(getKey(productId)));
							bulkyServicesInfos.add(productId);

							String displayedPrice = object.getString("price");

							bulkyServicesInfos.add(displayedPrice);
							
							//Take the price from the string
							Matcher m = Pattern.compile("price:\\s.*?([\\d\\s\\.]+)\\s\\w+").matcher(displayedPrice);
							m.find();
							
							float value = Float.parseFloat(object.getString("price_amount_micros"));

							// Compute amount, the store gives it in micros (10 to the power 6)
							float amount = value / 1000000F;

							// put the google type price value
							bulkyServicesInfos.add(Float.toString(amount));

							// ADD currency code
							bulkyServicesInfos.add(object.getString("price_currency_code"));

							// add the googleplay title
							bulkyServicesInfos.add(object.getString("title"));

							Log.i("BulkyEngine", "*thisResponse In app recieved from store: " + thisResponse);

						}

						activity.onInAppItemInfoRetrieved(bulkyServicesInfos.toArray());

					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void restoreItems(final IInAppCallback activity, String continueToken) {

		try {
			Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continueToken);
			int response = ownedItems.getInt("RESPONSE_CODE");

			if (response == 0) 
			{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				for (int i = 0; i < purchaseDataList.size(); ++i) 
				{
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList == null ? null : signatureList.get(i);
					String sku = ownedSkus.get(i);

					// forward each owned purchase to the purchase handler
					Intent data = new Intent();
					data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
					data.putExtra("INAPP_DATA_SIGNATURE", signature);
					processPurchaseResult(data, activity);
				}

				// if continuationToken != null, call getPurchases again 
				// and pass in the token to retrieve more items
				if (continuationToken != null)
				{
					this.restoreItems(activity, continuationToken);
				}

			}
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}	}

	@Override
	public void restoreItems(IInAppCallback activity) {

		this.restoreItems(activity, null);

	}

	@Override
	public void buyItem(Activity activity, int id, int value) {

		// get the skuvalue
		String skuValue = items.get(id);

		try {

			Bundle buyIntentBundle = mService.getBuyIntent(3, packageName,
					skuValue, "inapp", null);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");


			// start payement activity
			activity.startIntentSenderForResult(
					pendingIntent.getIntentSender(), 1001,
					new Intent(), 
					0, 0, 0);

		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		catch (IntentSender.SendIntentException e) 
		{
			e.printStackTrace();
		}

	}

	public void processPurchaseResult(Intent data, final IInAppCallback activity) {

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// the attached data is in JSON format
		// and contains all order details
		try {
			JSONObject jo = new JSONObject(purchaseData);
			final String sku = jo.getString("productId");
			
			final String token = jo.getString("purchaseToken");


			final int itemId = getKey(sku);
			if(itemId != -1){

				if(isConsumable.get(itemId))
				{
					new Thread(new Runnable() {
						public void run() {
							try {
								int consume = mService.consumePurchase(3, packageName, token);

								if(consume == 0)
								{
									activity.onInAppItemPurchased(itemId);
								}

							} 
							catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				else
				{
					activity.onInAppItemPurchased(itemId);
				}


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
