/*
 * On a worker thread, fetches owned purchases, hides the progress indicator opened by
 * restorePurchases and grants each SKU again with the restore flag. It then shows a completion
 * message chosen by the AppGlobals language flags. The listener gets -1 only when at least one
 * item was granted.
 */
package play_billing3;

import java.util.ArrayList;

import jp.akunososhiki_globalClass.AppGlobals;

class RestoreTask implements Runnable {
	final BillingHelper helper;
	private final int progressHandle;

	RestoreTask(BillingHelper helper, int progressHandle) {
		this.helper = helper;
		this.progressHandle = progressHandle;
	}

	@Override
	public void run() {
		ArrayList<PurchaseRecord> data = helper.getOwnedPurchases();
		helper.appGlobals.dataStore.hideProgress(progressHandle);

		boolean restr = false;
		// A null result, from a missing service, is handled as an empty list, so the "no purchase
		// item" message is shown.
		for(int i=0;data!=null && i<data.size();i++){
			PurchaseRecord record = data.get(i);
			if (record == null) {
				continue;
			}
			helper.purchase.onPurchased(record.sku, true);
			// restr becomes true only when at least one non-null record was granted.
			restr = true;
		}
		if(restr){
			if(AppGlobals.isJapanese){
				helper.appGlobals.dataStore.showMessage("お待たせしました","購入情報の復元が完了しました");
			}else{
				if(AppGlobals.isKorean){
					helper.appGlobals.dataStore.showMessage("오래 기다리셨습니다!","구입 정보 복원이 완료되었습니다");
				}else{
					helper.appGlobals.dataStore.showMessage("Thank you!","Restore has been completed");
				}
			}
			helper.appGlobals.listener.onBillingResult(null, -1);			
		}else{
			if(AppGlobals.isJapanese){
				helper.appGlobals.dataStore.showMessage("リストアが完了しました","購入されているアイテムはありません");
			}else{
				helper.appGlobals.dataStore.showMessage("restore done","no purchase item");
			}
		}
		helper.appGlobals.dataStore.hideProgress(progressHandle);
	}
}
