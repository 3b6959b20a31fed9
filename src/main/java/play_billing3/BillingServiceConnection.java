/*
 * Receives the bind callbacks for BillingHelper. On connect it stores the service stub and asks
 * whether in-app billing is supported. On success it marks the helper supported, clears connecting
 * and starts the helper's background query. A disconnect, a remote failure or any non-zero answer
 * resets the helper, so the next bind builds a fresh connection.
 */
package play_billing3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final BillingHelper helper;

    BillingServiceConnection(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	Log.v("billing", "PlayBilling3 失敗Disconnected");
        helper.resetConnection();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        helper.service = IInAppBillingService.Stub.asInterface(service);
        
        // アプリ内課金 (inapp) に対応しているか確認する
        int response = 6;
        try {
			response = helper.service.isBillingSupported(3, helper.packageName, "inapp");
		} catch (RemoteException e) {
			Log.v("billing", "PlayBilling3 失敗Exception");
			helper.resetConnection();
			return;
		}
        
        if (response != 0) {
        	Log.v("billing", "PlayBilling3 非対応");
        	helper.resetConnection();
        } else {
            Log.v("billing", "PlayBilling3 対応");
        	helper.billingSupported = true;
            // Only connecting is cleared here; serviceBound stays true from connectService.
            helper.connecting = false;
            
    		helper.queryInBackground();
        }
    }
}
