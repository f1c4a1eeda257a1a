package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.PlayStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayShopTest {

	/** Paid answers, for tests alone: owned purchases in pages, and consumption with a chosen answer. */
	static class PaidStore extends PlayStore {
		/**
		 * Keyed by continuation token; the first page uses the null key, which HashMap allows.
		 */
		final Map<String, Bundle> pages = new HashMap<String, Bundle>();
		int consumeAnswer = RESULT_OK;
		/**
		 * Both are volatile because they are written on whichever thread consumes and read by the
		 * test thread.
		 */
		volatile String consumed;
		volatile Thread consumer;

		PaidStore() {
			super(RuntimeEnvironment.getApplication());
		}

		/**
		 * Each page holds one product; a null nextToken marks the last page.
		 */
		void own(String continuationToken, String productId, String nextToken) throws Exception {
			Bundle page = answer(RESULT_OK);
			page.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(productId)));
			page.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(purchase(productId))));
			page.putString("INAPP_CONTINUATION_TOKEN", nextToken);
			pages.put(continuationToken, page);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle page = pages.get(continuationToken);
			// A token with no page falls back to the stub's answer of no purchases.
			return page != null ? page : super.getPurchases(apiVersion, packageName, type, continuationToken);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed = purchaseToken;
			consumer = Thread.currentThread();
			return consumeAnswer;
		}
	}

	static String purchase(String productId) throws Exception {
		// The purchase token is "token-" plus the product id, e.g. "token-gold_coins", which the
		// consume test checks.
		return new JSONObject().put("productId", productId).put("purchaseToken", "token-" + productId).toString();
	}

	private PaidStore store;
	private ActivityController<BulkyEngineActivity> controller;
	private BulkyEngineActivity activity;

	@Before
	public void launch() throws Exception {
		ShadowBulkyEngineJNI.reset();
		store = new PaidStore();
		// Bound before the activity is built, so the shop finds this store when it connects during
		// setup.
		store.sell("gold_coins", 990000, "EUR", "Bag of gold coins").bind();
		controller = Robolectric.buildActivity(BulkyEngineActivity.class).setup();
		activity = controller.get();
		activity.m_shop.addItem(1, "gold_coins", true);
		activity.m_shop.addItem(2, "no_ads", false);
	}

	private List<Object[]> bought() {
		return ShadowBulkyEngineJNI.callsOf("onItemBought");
	}

	@Test
	public void fetchHandsTheEngineTheProductsTheStoreHolds() throws Exception {
		activity.m_shop.fetchInAppsInfos(activity);
		Object[] infos = (Object[]) ShadowBulkyEngineJNI.await("onInAppItemInfoRetrieved", 1).get(0)[0];
		// Only gold_coins is in the catalogue, so one item comes back as six strings: its id, its
		// product id, the price text, the amount (990000 micros as "0.99"), the currency and the
		// title.
		assertEquals(Arrays.asList("1", "gold_coins", "0.99 EUR", "0.99", "EUR", "Bag of gold coins"), Arrays.asList(infos));
	}

	/** Buys the item and hands the answer of the store's buy screen back to the activity. */
	private Intent buy(int id, int resultCode, Intent result) {
		activity.m_shop.buyItem(activity, id, 1);
		ShadowActivity.IntentForResult buyScreen = shadowOf(activity).getNextStartedActivityForResult();
		// The same request code onActivityResult checks, so the answer given next goes on to the
		// shop.
		assertEquals(1001, buyScreen.requestCode);
		// Delivers the answer to the activity's onActivityResult as the buy screen would.
		shadowOf(activity).receiveResult(buyScreen.intent, resultCode, result);
		return buyScreen.intent;
	}

	private static Intent paid(String productId) throws Exception {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", purchase(productId));
	}

	@Test
	public void buyOpensTheStoreAndOnlyAPaidRegisteredItemReachesTheEngine() throws Exception {
		// A cancelled buy still opens the buy screen, whose intent names the product of item 2.
		assertEquals("no_ads", buy(2, Activity.RESULT_CANCELED, null).getStringExtra("productId"));
		// A paid answer for a product other than the one bought reaches nothing.
		buy(2, Activity.RESULT_OK, paid("gems"));
		assertTrue(bought().isEmpty());
		buy(2, Activity.RESULT_OK, paid("no_ads"));
		// no_ads is not consumable, so the engine hears item 2 without any consumption.
		assertEquals(2, bought().get(0)[0]);
	}

	@Test
	public void aConsumableReachesTheEngineOnceConsumed() throws Exception {
		// Consumption is refused this time, so the bought item must not reach the engine.
		store.consumeAnswer = PlayStore.RESULT_ITEM_NOT_OWNED;
		buy(1, Activity.RESULT_OK, paid("gold_coins"));
		// up to five seconds, as ShadowBulkyEngineJNI.await, so that a consumption never asked for fails the test
		for (int i = 0; i < 500 && store.consumer == null; i++) {
			Thread.sleep(10);
		}
		// Waits for the consuming thread to end, so no late onItemBought can slip in after the
		// check below.
		store.consumer.join();
		assertTrue(bought().isEmpty());

		store.consumeAnswer = PlayStore.RESULT_OK;
		store.consumed = null;
		buy(1, Activity.RESULT_OK, paid("gold_coins"));
		assertEquals(1, ShadowBulkyEngineJNI.await("onItemBought", 1).get(0)[0]);
		assertEquals("token-gold_coins", store.consumed);
	}

	@Test
	public void restoreFollowsTheContinuationToken() throws Exception {
		// The first page (null token) holds no_ads and points to "next", which holds gold_coins,
		// so the engine must hear 2 and then 1.
		store.own(null, "no_ads", "next");
		store.own("next", "gold_coins", null);
		activity.m_shop.restoreItems(activity);
		List<Object[]> restored = ShadowBulkyEngineJNI.await("onItemBought", 2);
		assertEquals(2, restored.get(0)[0]);
		assertEquals(1, restored.get(1)[0]);
	}

	@Test
	public void theBillingServiceIsUnboundOnDestroy() {
		assertEquals("GOOGLE_PLAY", activity.m_shop.getStoreName());
		// Nothing is unbound while the activity lives; destroy leaves exactly one connection
		// unbound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
