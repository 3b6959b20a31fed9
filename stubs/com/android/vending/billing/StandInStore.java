package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing service, run in process (a host binds it for
 * "com.android.vending.billing.InAppBillingService.BIND"). It sells the catalogue it is built with
 * and takes no payment: it holds no purchases, and its buy screen never grants one. Only a
 * test's own call to addPurchase gives it a purchase.
 */
public class StandInStore extends IInAppBillingService.Stub {

	/** Action of the buy screen BUY_INTENT points at. Nothing in this build answers it with a purchase. */
	public static final String ACTION_BUY = "com.android.vending.billing.StandInStore.BUY";

	private final Context context;
	/** productId -> price text. */
	private final Map<String, String> prices;
	private final ArrayList<String> purchaseSkus = new ArrayList<String>();
	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

/**
 * @param context used to build the buy screen's PendingIntent
 * @param prices the catalogue: productId -> price text
 */
	public StandInStore(Context context, Map<String, String> prices) {
		this.context = context;
		this.prices = new LinkedHashMap<String, String>(prices);
	}

/**
 * Gives the store a purchase, which getPurchases lists from then on. For tests only.
 *
 * @param purchaseJson the purchase JSON (its "productId" names the item)
 * @param signature Base64 signature of purchaseJson
 */
	public synchronized void addPurchase(String purchaseJson, String signature) {
		String sku = "";
		try {
			sku = new JSONObject(purchaseJson).optString("productId");
		} catch (JSONException e) {
			// Kept as given: the caller's billing code is what must cope with it.
		}
		purchaseSkus.add(sku);
		purchaseData.add(purchaseJson);
		signatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	/** DETAILS_LIST holds {"productId","price"} for each asked id in the catalogue. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids != null) {
			for (String id : ids) {
				if (prices.containsKey(id)) {
					Map<String, String> detail = new LinkedHashMap<String, String>();
					detail.put("productId", id);
					detail.put("price", prices.get(id));
					details.add(new JSONObject(detail).toString());
				}
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/**
	 * An item already purchased answers 7 (already owned), one outside the catalogue 4 (unavailable).
	 * Otherwise 0 with a BUY_INTENT for the buy screen (ACTION_BUY), which takes no payment.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle result = new Bundle();
		if (purchaseSkus.contains(sku)) {
			result.putInt("RESPONSE_CODE", 7);
		} else if (!prices.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4);
		} else {
			Intent buy = new Intent(ACTION_BUY).putExtra("ITEM_ID", sku);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	/** The purchases given by addPurchase, in one page. */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(purchaseSkus));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		result.putString("INAPP_CONTINUATION_TOKEN", null);
		return result;
	}
}
