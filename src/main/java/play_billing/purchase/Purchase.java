/*
 * Tracks ownership in arrays indexed like the game's items, with itemKeys linking an index to its
 * Item and its saved keys. onPurchased may run on any thread: it writes the saved markers and,
 * under the object lock, queues purchases that were not restored. deliverResults, on the game
 * thread, takes that queue and calls the listener outside the lock. apply rebuilds ownership from
 * the saved markers. refresh, buy and restore pass the work on to the BillingHelper. itemKeys and
 * productValues must be filled in before apply or onPurchased can match anything.
 */
package play_billing.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.akunososhiki_globalClass.AppGlobals;
import jp.akunososhiki_globalClass.DataStore;

import play_billing3.BillingHelper;

/**
 * The game's in-app items. An owned item is saved as "tmp"+key = productValues[i] and
 * "tmp"+key+"tmp" = 2, the markers saveStage writes.
 */
public class Purchase {

	public static class Item {
		public final String productId;
		/** "" until the item details are loaded. */
		public volatile String price = "";
		/** Stays -1: the store's details carry only the price. */
		public int a = -1;
		/** Name: [0] Japanese, [1] Korean, [2] other languages. */
		public final String[] names;
		/** Description: [language as in names][3 lines]. */
		public final String[][] lines;

		public Item(String productId, String[] names, String[][] lines) {
			this.productId = productId;
			this.names = names;
			this.lines = lines;
		}
	}

	public final int itemCount;
	public final boolean[] owned;
	public final boolean[] available;
	public final boolean[] isNew;
	public final String[] itemKeys;
	public final int[] productValues;
	public final Map<String, Item> items = new HashMap<String, Item>();
	public volatile boolean itemDataFailed = false;
	/** Purchase work is pending for deliverResults(). */
	public volatile boolean resultsPending = false;
	public BillingHelper billingHelper;
	/** Told from deliverResults() of each item bought (not restored): onBillingResult(productId, index). */
	public AppGlobals.Listener listener;

	final DataStore store;
	private final ArrayList<Integer> bought = new ArrayList<Integer>();

	public Purchase(DataStore store, int itemCount) {
		this.store = store;
		this.itemCount = itemCount;
		owned = new boolean[itemCount];
		available = new boolean[itemCount];
		isNew = new boolean[itemCount];
		itemKeys = new String[itemCount];
		productValues = new int[itemCount];
	}

/**
 * Marks as owned every item whose saved marker is 2.
 */
	public synchronized void apply() {
		for (int i = 0; i < itemCount; i++) {
			// An index without a key is skipped, so it is never marked as owned.
			if (itemKeys[i] == null) {
				continue;
			}
			Number marker = store.getNumber("tmp" + itemKeys[i] + "tmp");
			// Only a marker of exactly 2 counts. A missing marker leaves owned as it was, so apply
			// never clears ownership.
			if (marker != null && marker.intValue() == 2) {
				owned[i] = true;
			}
		}
	}

/**
 * Saves the items of sku as owned; called from any thread.
 */
	public void onPurchased(String sku, boolean restored) {
		synchronized (this) {
			for (int i = 0; i < itemCount; i++) {
				Item item = itemKeys[i] == null ? null : items.get(itemKeys[i]);
				// Several indexes may share a productId, and every one of them is marked.
				if (item == null || !item.productId.equals(sku)) {
					continue;
				}
				owned[i] = true;
				isNew[i] = false;
				// For a key "gold" with value 3, this saves "tmpgold" = 3 and "tmpgoldtmp" = 2.
				store.put("tmp" + itemKeys[i], productValues[i]);
				store.put("tmp" + itemKeys[i] + "tmp", 2);
				if (!restored) {
					bought.add(i);
				}
			}
			// Set even when no index matched the sku.
			resultsPending = true;
		}
	}

/**
 * Pending purchase work, on the game thread.
 */
	public void deliverResults() {
		int[] done;
		// The queue is copied out under the lock, so the listener runs without holding it, and
		// purchases arriving meanwhile wait for the next call.
		synchronized (this) {
			resultsPending = false;
			done = new int[bought.size()];
			for (int i = 0; i < done.length; i++) {
				done[i] = bought.get(i);
			}
			bought.clear();
		}
		// Read once; if it is null, the queued indexes are dropped all the same.
		AppGlobals.Listener l = listener;
		for (int i : done) {
			if (l != null) {
				l.onBillingResult(items.get(itemKeys[i]).productId, i);
			}
		}
	}

	public void refresh() {
		final BillingHelper helper = billingHelper;
		if (helper == null) {
			// With no helper, item data is marked as failed at once.
			itemDataFailed = true;
			return;
		}
		// A new thread per call, so fetchItemDetails never runs on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				helper.fetchItemDetails();
			}
		}).start();
	}

/**
 * Starts buying sku; the result arrives through onPurchased.
 */
	public void buy(final String sku) {
		final BillingHelper helper = billingHelper;
		if (helper == null) {
			return;
		}
		// launchPurchase always runs on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				helper.launchPurchase(sku);
			}
		});
	}

/**
 * Restores the store's purchases.
 */
	public void restore() {
		if (billingHelper != null) {
			billingHelper.restorePurchases();
		}
	}
}
