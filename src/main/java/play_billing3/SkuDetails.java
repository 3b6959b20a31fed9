/*
 * Reads sku and price from productId and price; a missing key gives an empty string, and invalid
 * JSON throws JSONException.
 */
package play_billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the service's DETAILS_LIST.
 */
public class SkuDetails {
	public final String sku;
	public final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
	}
}
