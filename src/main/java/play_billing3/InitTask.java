/*
 * Loads the item details, then adds each owned purchase's sku to helper.ownedSkus once, under that
 * list's lock, and finally calls checkPurchases. A null purchase list adds nothing, but
 * checkPurchases still runs.
 */
package play_billing3;

import java.util.ArrayList;

/**
 * Runs once the service is connected and supports in-app billing.
 */
class InitTask implements Runnable {
	final BillingHelper helper;

	InitTask(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.fetchItemDetails();

		ArrayList<PurchaseRecord> data = helper.getOwnedPurchases();
		for (int i = 0; data != null && i < data.size(); i++) {
			PurchaseRecord record = data.get(i);
			synchronized (helper.ownedSkus) {
				if (!helper.ownedSkus.contains(record.sku)) {
					helper.ownedSkus.add(record.sku);
				}
			}
		}
		helper.checkPurchases();
	}
}
