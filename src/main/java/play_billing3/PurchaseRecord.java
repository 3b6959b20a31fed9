package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (its JSON; the signature is checked by the caller).
 */
public class PurchaseRecord {
	/** Value of "productId". */
	public final String sku;

/**
 * Parses the JSON.
 *
 * @param json purchase JSON
 * @param signature its signature (not kept)
 * @throws JSONException if json is not a JSON object
 */
	public PurchaseRecord(String json, String signature) throws JSONException {
		sku = new JSONObject(json).optString("productId");
	}
}
