/*
 * Adds a billing listener to GameConfig; construction sets up the whole GameConfig hub from the
 * activity.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;

/**
 * The GameConfig plus the listener of billing results.
 */
public class AppGlobals extends GameConfig {
	/** May be called on a worker thread. */
	public interface Listener {
		/** code -1: restored, -2: no service. */
		void onBillingResult(String sku, int code);

		/** Once per owned item, or ("", -1) when none is owned. */
		void onPurchaseChecked(String sku, int index);
	}

	/**
	 * Not assigned by this class; its callbacks may arrive off the UI thread.
	 */
	public Listener listener;

	public AppGlobals(Activity activity) {
		super(activity);
	}
}
