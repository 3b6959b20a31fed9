package jp.akunososhiki_globalClass;

import android.app.Activity;

/**
 * The configuration as the billing layer sees it: the GameConfig plus the listener that receives
 * billing results. The start makes one and uses it as the game's GameConfig too.
 */
public class AppGlobals extends GameConfig {
	/** Receives billing results; may be called on a worker thread. */
	public interface Listener {
		/** A purchase state change: code -1 means restored (all owned items applied), -2 no service. */
		void onBillingResult(String sku, int code);

		/** Result of checkPurchases: once per owned item, or ("", -1) when none is owned. */
		void onPurchaseChecked(String sku, int index);
	}

	public Listener listener;

	public AppGlobals(Activity activity) {
		super(activity);
	}
}
