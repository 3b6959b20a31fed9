package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the service's DETAILS_LIST.
 */
public class SkuDetails {
	/** Value of "productId". */
	public final String sku;
	/** Value of "price", the price text ready for display. */
	public final String price;

/**
 * Parses the JSON.
 *
 * @param json one DETAILS_LIST entry (JSON)
 * @throws JSONException if json is not a JSON object
 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
	}
}
