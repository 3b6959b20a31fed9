package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the outside Play billing service's interface (API version 3); only an in-process
 * service is usable.
 */
public interface IInAppBillingService {

	abstract class Stub extends Binder implements IInAppBillingService {

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj instanceof IInAppBillingService) {
				return (IInAppBillingService) obj;
			}
			// Any binder that is not in this process gives null here, whereas the real generated
			// stub wraps it in a proxy.
			return null;
		}
	}

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;
}
