/*
 * Wraps the Play in-app billing service, API version 3 and the "inapp" item type, for one
 * Purchase: it binds to the vending service, fetches item prices, lists owned purchases and starts
 * the buy flow. BillingServiceConnection sets service when the bind completes. While service is
 * null, each query method starts a bind, reports -2 to the listener and returns early. Restore and
 * check run getOwnedPurchases on worker threads. launchPurchase stores a buy intent that
 * PlayBilling3Activity starts, and that activity hands the result back through
 * handlePurchaseResult.
 */
package play_billing3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.akunososhiki_globalClass.AppGlobals;

import org.json.JSONException;

import play_billing.purchase.Purchase;
import play_billing.purchase.util.Security;

public class BillingHelper {
	AppGlobals appGlobals;
	public boolean billingSupported = false;
	/**
	 * Set true as soon as a bind is requested, not when the connection completes; together with
	 * connecting it stops a second bind request while one is pending.
	 */
	boolean serviceBound = false;
	String packageName;
	public IInAppBillingService service;

	Purchase purchase;
	/**
	 * Passed to startIntentSenderForResult; PlayBilling3Activity compares each returned request
	 * code against it.
	 */
	int requestCode = 1001;
	/**
	 * Written by launchPurchase and read by PlayBilling3Activity.startPurchaseIntent through
	 * purchase.billingHelper.
	 */
	PendingIntent buyIntent;
	String publicKey;
	
	boolean initialized = false;
	boolean connecting = false;
	/**
	 * launchPurchase copies and scans this list when the store refuses a buy intent.
	 */
	ArrayList<String> ownedSkus;
	
	public ServiceConnection serviceConnection;
	
/**
 * コンストラクタ
 *
 * @param purchase Purchase
 * @param publicKey 公開鍵
 * @param appGlob AppGlobals
 */
	public BillingHelper(Purchase purchase, String publicKey, AppGlobals appGlob) {
		ownedSkus = new ArrayList<String>();
		this.publicKey = publicKey;
		appGlobals = appGlob;
		this.purchase = purchase;
		
		Log.v("billing", "PlayBilling3  開始");
    	// Sent as the caller package with every service call.
    	packageName = appGlobals.activity.getPackageName();
	}
	

/**
 * 過去購入データの復元
 */
	public void restorePurchases() {
		
		// RestoreTask hides this same handle when its work ends.
		int progressHandle = appGlobals.dataStore.showProgress();
		
		new Thread(new RestoreTask(this, progressHandle)).start();
	}
	
	public void checkPurchases(){
		new Thread(new CheckPurchasesTask(this)).start();
	}

	/**
	 * Called by BillingServiceConnection only after isBillingSupported answered 0.
	 */
	final void queryInBackground() {
        new Thread(new InitTask(this)).start();
	}
	
/**
 * 所有している購入情報の全件取得
 * （メインスレッドから呼び出してはいけない）
 */
	final ArrayList<PurchaseRecord> getOwnedPurchases() {

		// With no bound service a bind is started for later calls, -2 is reported and null is
		// returned; both tasks treat null as no records.
		if (service == null) {
			bindBillingService();
			notifyError();
			return null;
		}
		
		ArrayList<PurchaseRecord> records = new ArrayList<PurchaseRecord>();
		String continuation = null;
		try {
			// Each getPurchases call returns one page and a continuation token, and the loop ends
			// when the token is null or empty, since TextUtils.isEmpty counts null as empty.
			do {
				Bundle ownedItems = service.getPurchases(3, packageName, "inapp", continuation);
	
				// A non-zero response ends paging and returns the pages gathered so far, which may
				// be none.
				if (ownedItems.getInt("RESPONSE_CODE") != 0) {
					return records;
				}
	
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
				|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
				|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return records;
				}
	
				ArrayList<String> records_Purchase_data = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> records_Purchase_signature = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	
				// The data and signature lists are paired by index.
				for (int i = 0; i < records_Purchase_data.size(); ++i) {
					String purchaseData = records_Purchase_data.get(i);
					String signature = records_Purchase_signature.get(i);
	
					// A record is kept only when Security.a returns true for the key, data and
					// signature.
					if (Security.a(publicKey, purchaseData, signature)) {
						PurchaseRecord record = new PurchaseRecord(purchaseData, signature);
						records.add(record);
					}
	
	
				}
	
				continuation = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	
			} while (!TextUtils.isEmpty(continuation));
		} catch (RemoteException  | JSONException e) {
			showPurchaseError();
		}
		return records;
	}


/**
 * 商品情報の取得（getItemData)
 */
	public void fetchItemDetails() {
		Log.v("billing", "getItemData " + service + " " +purchase.itemCount +" "+ packageName);
		// Same early exit as getOwnedPurchases, with itemDataFailed also set so the caller can
		// tell that prices are missing.
		if (service == null) {
			bindBillingService();
			notifyError();
			purchase.itemDataFailed = true;
			return;
		}

		ArrayList<String> skuList = new ArrayList<String>();
		// The request lists the productId of the first itemCount keys, in itemKeys order.
		for (int i = 0; i < purchase.itemCount; i++) {
			String skuId = purchase.items.get(purchase.itemKeys[i]).productId;
			skuList.add(skuId);
			Log.v("billing", " "+ i+" ID=" +skuId);
		}
		Bundle skusBundle = new Bundle();
		skusBundle.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try {
			Bundle skuDetails = service.getSkuDetails(3, packageName, "inapp", skusBundle);

			// DETAILS_LIST が存在しない場合は購入処理は失敗する
			if (!skuDetails.containsKey("DETAILS_LIST")) {
				
				// RESPONSE_CODE 6 (ERROR) なら接続し直す
				if(skuDetails.getInt("RESPONSE_CODE")==6){
					unbindBillingService();
					bindBillingService();
				}
				
				Log.v("billing", "NG "+skuDetails.toString());
				purchase.itemDataFailed = true;
				return;
				
			}

			Log.v("billing", "ok? "+skuDetails.toString());
			
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			// Each returned detail is matched against every configured product, so the cost is
			// details times itemCount; products with no matching detail keep their earlier price.
			for (String responseItem : responseList) {
				SkuDetails details = new SkuDetails(responseItem);
				for (int i = 0; i < purchase.itemCount; i++) {
					String skuId = purchase.items.get(purchase.itemKeys[i]).productId;
					if (details.sku.equals(skuId)) {
						purchase.items.get(purchase.itemKeys[i]).price = details.price; // 値段取得
						Log.v("billing", i+"d.p="+details.price);
					}
				}
				
				
			}
		} catch (RemoteException  | JSONException e) {
			// Prices copied before the failure stay in place even though the flag is set.
			purchase.itemDataFailed = true;
		}
		Log.v("billing", "?? "+purchase.itemDataFailed);
	}

/**
 * 購入アクティビティの起動
 * ※メインスレッドから呼び出すこと
 *
 * @param itemId アイテムID
 * @return 購入
 */
	public boolean launchPurchase(String itemId) {
		if (service == null) {
			bindBillingService();
			notifyError();
			return false;
		}
		
		try {
			// The developer payload is sent as an empty string.
			Bundle buyIntentBundle = service.getBuyIntent(3, packageName, itemId, "inapp", "");
			if (buyIntentBundle.getInt("RESPONSE_CODE") != 0) {
				// Scans a copy of ownedSkus rather than the field itself.
				ArrayList<String> list = new ArrayList<String>(ownedSkus);
				boolean alreadyOwned = false;
				// alreadyOwned ends true if any entry equals itemId; the loop does not stop at the
				// first match.
				for(int i=0;i<list.size();i++){
					alreadyOwned = list.get(i).equals(itemId) ? true : alreadyOwned; 
				}
				if(alreadyOwned){
					// When the item is already owned, every SKU in the list is granted again with
					// the restore flag, not only itemId, and the listener then gets -1.
					for(int i=0;i<list.size();i++){
						purchase.onPurchased(list.get(i), true);
					}
					if(AppGlobals.isJapanese){
						appGlobals.dataStore.showMessage("すでに購入済みです","購入情報を復元しました");
					}else{
						appGlobals.dataStore.showMessage("This item has already been purchased","Restore all purchase data");
					}
					appGlobals.listener.onBillingResult(null, -1);
					return false;					
				}
				
				// Any other refusal returns false without a message.
				return false;
			}
			// 購入画面起動
			buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (buyIntent == null) {
				return false;
			} else {
				Intent i = new Intent(appGlobals.activity, PlayBilling3Activity.class);
				// The Purchase reaches the activity through this static field, which the activity
				// clears in onCreate.
				PlayBilling3Activity.pendingPurchase = purchase;
				appGlobals.activity.startActivity(i);
			}
		} catch (RemoteException e) {
			return false;
		}
		// True means the purchase screen was started, not that the purchase completed; the outcome
		// arrives later through handlePurchaseResult.
		return true;
	}


	/* StoreFront結果処理
	 *
	 */
		void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
			PurchaseRecord record = parsePurchaseResult(requestCode, resultCode, data);
			if (record != null) {
				// Only a non-null record grants the item; parsePurchaseResult has already shown
				// any error.
				purchase.onPurchased(record.sku, false);
			} 
	}
	
	
	/*
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
		private PurchaseRecord parsePurchaseResult(int requestCode, int resultCode, Intent data) {
			PurchaseRecord record = null;
			
			if (data == null) {
				showPurchaseError();
			} else {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				// RESPONSE_CODE may arrive as an Integer or a Long, for example Long 0 becomes 0;
				// a missing code counts as 0 and any other type as -1.
				Object r = data.getExtras().get("RESPONSE_CODE");
				int responseCode = 0;
				if(r==null){
					responseCode = 0;
				}else if(r instanceof Integer){
					responseCode = (int) r;
				}else if(r instanceof Long){
					responseCode = (int)((long) r);
				}else{
					responseCode = -1;
				}
				// RESULT_OK with code 0, both extras present and Security.a true yields a record;
				// RESULT_OK with a non-zero code shows an error; RESULT_CANCELED returns null
				// silently; any other result code shows an error.
				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					if (purchaseData != null && signature != null) {
						try {
							// The record is built before the Security.a check, so malformed JSON
							// lands in the catch.
							record = new PurchaseRecord(purchaseData, signature);
							if (!Security.a(publicKey, purchaseData, signature)) {
								record = null;				
								showPurchaseError();
							}
						} catch (JSONException e) {
							showPurchaseError();
							record = null;
						}
					} else {
						record = null;
						showPurchaseError();
					}
				} else if (resultCode == Activity.RESULT_OK) {
					record = null;
					showPurchaseError();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					record = null;
				} else {
					record = null;
					showPurchaseError();
				}
			}
			return record;
		}

	
	private void notifyError() {
		// -2 marks an unavailable service; -1 is sent elsewhere after purchases are granted again.
		appGlobals.listener.onBillingResult(null, -2);
	}
	
	void showPurchaseError() {
		if (AppGlobals.isJapanese) {
			appGlobals.dataStore.showMessage("GooglePlayが処理に失敗しました","しばらく時間を空けてから、再度お試しください。");
		} else {
			if (AppGlobals.isKorean) {
				appGlobals.dataStore.showMessage("GooglePlay 처리에 실패했습니다","잠시 시간을 비우고 다시 시도하십시오.");
			} else {
				appGlobals.dataStore.showMessage("GooglePlay failed to purchase process","Please try again later");
			}
		}
	}

	
/**
 * バインド開始
 */
	public void bindBillingService() {
		Log.v("billing", "bindService");
		// The first call creates the connection through connectService; later calls bind the
		// existing connection again only when it is neither connecting nor bound.
		if (serviceConnection == null) {
			connectService();
		} else if (!connecting && !serviceBound) {
			appGlobals.activity.bindService(
					new Intent(
							"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
							serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
	}

/**
 * バインド解除
 */
	public void unbindBillingService() {
		Log.v("billing", "unBindService");
		if (serviceConnection != null && serviceBound) {
			appGlobals.activity.unbindService(serviceConnection);
			serviceBound = false;
		}
		// service is cleared even when nothing was bound, so every query method rebinds before its
		// next use.
		service = null;
		connecting = false;
	}
	
/**
 * 接続処理開始（ServiceConnectionの生成）
 */
	private void connectService() {
		if (connecting || serviceBound) {
			return;
		}
		// Both flags are set before bindService, so a second call made during the bind stops at
		// the guard above.
		connecting = true;
		serviceBound = true;
    	Log.v("billing", "mServiceConnInit");
		serviceConnection = new BillingServiceConnection(this);
		Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// A service intent must name its package since Android 5.
		billingServiceIntent.setPackage("com.android.vending");
		Log.v("billing", "com.android.vending.billing.InAppBillingService.BIND");
		appGlobals.activity.bindService(billingServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		return;
	}
	
/**
 *  接続状態をリセットする
 */
	public void resetConnection() {
		billingSupported = false;
		unbindBillingService();
		service = null;
		// Dropping the connection makes the next bindBillingService build a new one through
		// connectService.
		serviceConnection = null;
	}

}
