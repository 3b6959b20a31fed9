package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Play in-app billing service interface (API version 3), written from its
 * callers only. There is no AIDL marshalling: a service is usable only when it runs in this
 * process (see Stub.asInterface).
 */
public interface IInAppBillingService {

	/** Base of an in-process billing service. */
	abstract class Stub extends Binder implements IInAppBillingService {

/**
 * @param obj the binder handed to onServiceConnected
 * @return obj itself when it is an in-process IInAppBillingService, otherwise null
 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj instanceof IInAppBillingService) {
				return (IInAppBillingService) obj;
			}
			return null;
		}
	}

/**
 * @return 0 when type is supported for apiVersion
 */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

/**
 * @param skusBundle ITEM_ID_LIST: the product ids asked for
 * @return RESPONSE_CODE and, on success, DETAILS_LIST (one JSON object per product)
 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

/**
 * @return RESPONSE_CODE and, when 0, BUY_INTENT (a PendingIntent for the store's buy screen)
 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

/**
 * @param continuationToken null for the first page
 * @return RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
 *         INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN (null on the last page)
 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;
}
