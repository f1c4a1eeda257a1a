/*
 * Stand-in for the Play Store's billing service, which is not rebuilt. It answers from the catalogue
 * that whoever starts it hands in (sell), and answers unpaid: nothing is owned, consumption is
 * refused and its buy screen hands nothing paid back.
 */
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {

	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Application application;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();

	public PlayStore(Application application) {
		this.application = application;
	}

	/** Adds a product to the catalogue. */
	public PlayStore sell(String productId, long priceMicros, String currency, String title) throws JSONException {
		catalogue.put(productId, new JSONObject()
				.put("productId", productId)
				.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1e6, currency))
				.put("price_amount_micros", priceMicros)
				.put("price_currency_code", currency)
				.put("title", title));
		return this;
	}

	/** Answers the bind of the billing service's intent with this store. */
	public PlayStore bind() {
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", PlayStore.class.getName()), this);
		return this;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(productId)) {
				details.add(catalogue.get(productId).toString());
			}
		}
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("productId", sku);
		Bundle answer = answer(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Any continuation token gets an empty list here, where the real billing service lists
		// what the user owns.
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Every consumption is refused whatever the token, where the real service consumes a
		// purchase the user owns and answers 0.
		return RESULT_ITEM_NOT_OWNED;
	}

	protected static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
