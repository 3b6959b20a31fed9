/*
 * Parses the purchase JSON and keeps only productId, which is empty when the key is absent;
 * invalid JSON throws JSONException.
 */
package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it; the caller checks its signature.
 */
public class PurchaseRecord {
	public final String sku;

	public PurchaseRecord(String json, String signature) throws JSONException {
		sku = new JSONObject(json).optString("productId");
	}
}
