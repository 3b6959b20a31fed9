/*
 * A plain black activity that launches the stored buy intent with startIntentSenderForResult and
 * relays the result to the helper. It takes the Purchase from the static pendingPurchase and
 * clears that field at once, so an instance recreated later finds null and finishes. A result
 * carrying a different request code starts the purchase screen again; the purchase request code
 * finishes the activity and passes the result on.
 */
package play_billing3;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import play_billing.purchase.Purchase;

public class PlayBilling3Activity extends Activity {
	public static Purchase pendingPurchase;
	private Purchase purchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layer = new LinearLayout(this);
		layer.setBackgroundColor(Color.rgb(0, 0, 0));
		layer.setOrientation(LinearLayout.VERTICAL);
		setContentView(layer);
		
		purchase = pendingPurchase;
		pendingPurchase = null;
		// Recreated by the system after the handoff was cleared: there is no purchase to go on with.
		if (purchase == null) {
			finish();
			return;
		}
		
		startPurchaseIntent();	
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	System.out.println("BIL onConfigurationChanged "+newConfig);
    	super.onConfigurationChanged(newConfig);
    }
    
    void startPurchaseIntent() {
    	try {
			// Without a helper or a buy intent nothing is started.
			if (purchase.billingHelper != null && purchase.billingHelper.buyIntent != null) {
				startIntentSenderForResult(purchase.billingHelper.buyIntent.getIntentSender(),
					purchase.billingHelper.requestCode,
					new Intent(),
					0,
					0,
					0);
			}
		} catch (IntentSender.SendIntentException e) {
			// Finishes before showing the error, so the message appears over the calling screen.
			finish();
			purchase.billingHelper.showPurchaseError();
		}
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 購入リクエスト以外の結果なら購入画面を再度起動する
        if (purchase != null && purchase.billingHelper != null && requestCode != purchase.billingHelper.requestCode) {
			startPurchaseIntent();
			return;
		}
		// Finishes first, then passes the result on; handlePurchaseResult shows any error and
		// grants the item on success.
		finish();
        if (purchase != null && purchase.billingHelper != null) {
			purchase.billingHelper.handlePurchaseResult(requestCode, resultCode, data);
		}
	}
	

}
