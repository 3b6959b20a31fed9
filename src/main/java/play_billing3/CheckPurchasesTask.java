/*
 * On a worker thread, reports each owned purchase's SKU and list index to the listener, or ("",
 * -1) once when nothing was reported, including when the fetch returned null.
 */
package play_billing3;

import java.util.ArrayList;

class CheckPurchasesTask implements Runnable {
	
	final BillingHelper helper;

	CheckPurchasesTask(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		ArrayList<PurchaseRecord> data = helper.getOwnedPurchases();

		System.out.println("checkKakin??? "+data);
		boolean l = true;
		for(int i=0;data!=null && i<data.size();i++){
			PurchaseRecord record = data.get(i);
			System.out.println("data "+i+" "+record);
			if (record == null) {
				continue;
			}
			helper.appGlobals.listener.onPurchaseChecked(record.sku, i);
			// l stays true only if no non-null record was reported.
			l = false;
		}
		if(l){
			helper.appGlobals.listener.onPurchaseChecked("", -1);
		}
	}
}
