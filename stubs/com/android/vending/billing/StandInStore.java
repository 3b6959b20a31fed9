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
 * Stand-in for the outside Play billing service, run in process. It answers unpaid and holds no
 * purchases unless a test's own call to addPurchase adds one.
 */
public class StandInStore extends IInAppBillingService.Stub {

	public static final String ACTION_BUY = "com.android.vending.billing.StandInStore.BUY";

	private final Context context;
	private final Map<String, String> prices;
	private final ArrayList<String> purchaseSkus = new ArrayList<String>();
	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

/**
 * @param prices productId -> price text
 */
	public StandInStore(Context context, Map<String, String> prices) {
		this.context = context;
		this.prices = new LinkedHashMap<String, String>(prices);
	}

/**
 * For tests only.
 */
	public synchronized void addPurchase(String purchaseJson, String signature) {
		String sku = "";
		try {
			sku = new JSONObject(purchaseJson).optString("productId");
		} catch (JSONException e) {
		}
		purchaseSkus.add(sku);
		purchaseData.add(purchaseJson);
		signatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// This stub always answers 0 (supported) whatever the version or type, while the real
		// service can refuse an unsupported version.
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids != null) {
			for (String id : ids) {
				if (prices.containsKey(id)) {
					Map<String, String> detail = new LinkedHashMap<String, String>();
					// Each detail here holds only productId and price, fewer fields than the real
					// service returns, and the type argument is ignored.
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

	/** 7: already owned, 4: not in the catalogue. */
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

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// The type and continuation token are ignored: every stored purchase comes in one page
		// with no further token, unlike the real service's paging.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(purchaseSkus));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		result.putString("INAPP_CONTINUATION_TOKEN", null);
		return result;
	}
}
