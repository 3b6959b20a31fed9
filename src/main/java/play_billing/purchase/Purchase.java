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
 * The game's in-app items: which are owned, their keys and store data, and the link to the
 * billing service (billingHelper). Item i is keyed by itemKeys[i]; its store data is
 * items.get(itemKeys[i]); an owned item is saved as "tmp"+key = productValues[i] and
 * "tmp"+key+"tmp" = 2, the same markers the game's saveStage writes.
 */
public class Purchase {

	/** Store data of one item. */
	public static class Item {
		/** The store's product id (SKU). */
		public final String productId;
		/** Price text from the store; "" until the item details are loaded. */
		public volatile String price = "";
		/** -1 until details set it. The store's details carry only the price, so it stays -1. */
		public int a = -1;
		/** Item name: [0] Japanese, [1] Korean, [2] other languages. */
		public final String[] e;
		/** Description: [language as in e][3 lines]. */
		public final String[][] f;

/**
 * @param productId the store's product id
 * @param names item name in Japanese, Korean and English
 * @param lines 3 description lines per language, in the order of names
 */
		public Item(String productId, String[] names, String[][] lines) {
			this.productId = productId;
			this.e = names;
			this.f = lines;
		}
	}

	/** Number of items; every per-item array has this length. */
	public final int itemCount;
	/** Item i is owned (bought, restored or unlocked in the game). */
	public final boolean[] owned;
	/** Item i is offered (set by the game before apply()). */
	public final boolean[] available;
	/** "New" badge of item i, cleared when the item becomes owned. */
	public final boolean[] isNew;
	/** Key of item i: the key into items and the name of its saved markers. */
	public final String[] itemKeys;
	/** Value saved under "tmp"+itemKeys[i] when item i is owned. */
	public final int[] productValues;
	/** Store data per item key. */
	public final Map<String, Item> items = new HashMap<String, Item>();
	/** Set when loading the item details fails. The game clears it when it reacts. */
	public volatile boolean itemDataFailed = false;
	/** Pending purchase work for a(); set by onPurchased from any thread. */
	public volatile boolean f = false;
	/** The billing service link; null until the start sets it. */
	public BillingHelper billingHelper;
	/**
	 * Told on the game thread, from a(), of each item bought in the store:
	 * onBillingResult(productId, item index). Restores are not passed here.
	 */
	public AppGlobals.Listener listener;

	final DataStore store;
	/** Indexes of items bought since the last a(). Guarded by this. */
	private final ArrayList<Integer> bought = new ArrayList<Integer>();

/**
 * @param store where owned items are saved
 * @param itemCount number of items
 */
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
 * Marks as owned every item whose saved marker "tmp"+key+"tmp" is 2. Call it after itemKeys
 * are set.
 */
	public synchronized void apply() {
		for (int i = 0; i < itemCount; i++) {
			if (itemKeys[i] == null) {
				continue;
			}
			Number marker = store.getNumber("tmp" + itemKeys[i] + "tmp");
			if (marker != null && marker.intValue() == 2) {
				owned[i] = true;
			}
		}
	}

/**
 * A purchase of sku was confirmed (bought now, or restored when restored is true): every item
 * with that product id becomes owned and is saved. Sets f so the game thread runs a().
 * Called from worker threads and the main thread.
 *
 * @param sku the store's product id
 * @param restored true for a restore, false for a purchase just made
 */
	public void onPurchased(String sku, boolean restored) {
		synchronized (this) {
			for (int i = 0; i < itemCount; i++) {
				Item item = itemKeys[i] == null ? null : items.get(itemKeys[i]);
				if (item == null || !item.productId.equals(sku)) {
					continue;
				}
				owned[i] = true;
				isNew[i] = false;
				store.put("tmp" + itemKeys[i], productValues[i]);
				store.put("tmp" + itemKeys[i] + "tmp", 2);
				if (!restored) {
					bought.add(i);
				}
			}
			f = true;
		}
	}

/**
 * Pending purchase work, on the game thread: clears f and tells the listener of each item bought
 * since the last call, so the game can show it (selectItem).
 */
	public void a() {
		int[] done;
		synchronized (this) {
			f = false;
			done = new int[bought.size()];
			for (int i = 0; i < done.length; i++) {
				done[i] = bought.get(i);
			}
			bought.clear();
		}
		AppGlobals.Listener l = listener;
		for (int i : done) {
			if (l != null) {
				l.onBillingResult(items.get(itemKeys[i]).productId, i);
			}
		}
	}

/**
 * Starts loading the item details (prices) on a worker thread. The shop waits until a price is
 * non-empty or itemDataFailed is set.
 */
	public void refresh() {
		final BillingHelper helper = billingHelper;
		if (helper == null) {
			itemDataFailed = true;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				helper.fetchItemDetails();
			}
		}).start();
	}

/**
 * Starts buying sku. The store's screen is opened on the main thread; the result arrives later
 * through onPurchased.
 *
 * @param sku the store's product id
 */
	public void a(final String sku) {
		final BillingHelper helper = billingHelper;
		if (helper == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				helper.launchPurchase(sku);
			}
		});
	}

/**
 * Restores the purchases the store holds (through onPurchased on a worker thread).
 */
	public void c() {
		if (billingHelper != null) {
			billingHelper.restorePurchases();
		}
	}
}
