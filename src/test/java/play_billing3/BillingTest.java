/*
 * Drives the billing helper under Robolectric against an in-process store and checks which store
 * answers grant the single item and which are refused. setUp builds a one-slot Purchase for the
 * key "hell", wires a BillingHelper to the key string resource, and records every listener
 * callback in events. Each test either binds a StandInStore through the shadowed bind intent or
 * sets helper.service directly, then calls the helper. It then polls the main looper until the
 * helper reports an event or shows a dialog. Dialog text is read as "title|message" and compared
 * with the constants below.
 */
package play_billing3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.akunososhiki_globalClass.AppGlobals;
import jp.brironor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import play_billing.purchase.Purchase;

/** The purchase layer as the start builds it: with the key the settings hold (none in this build). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class BillingTest {
	/**
	 * A well-formed purchase record for unlock_hell with purchaseState 0; the tests still expect
	 * it to grant nothing wherever it is offered.
	 */
	static final String HELL = "{\"orderId\":\"1\",\"productId\":\"unlock_hell\",\"purchaseState\":0}";
	static final String SIGNATURE = "c2lnbmF0dXJl";
	/**
	 * Expected dialog texts, in the title|message form that takeMessage builds.
	 */
	static final String FAILED = "GooglePlay failed to purchase process|Please try again later";
	static final String NOTHING_RESTORED = "restore done|no purchase item";

	/**
	 * Synchronized because the listener may be called off the test thread while await reads the
	 * list.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	AppGlobals globals;
	Purchase purchase;
	BillingHelper helper;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		globals = new AppGlobals(activity);
		// Each callback becomes one string, so a test can compare the whole sequence; the sku is
		// quoted in checked events so an empty sku shows as "".
		globals.listener = new AppGlobals.Listener() {
			@Override
			public void onBillingResult(String sku, int code) {
				events.add("result " + sku + " " + code);
			}

			@Override
			public void onPurchaseChecked(String sku, int index) {
				events.add("checked \"" + sku + "\" " + index);
			}
		};
		// One slot, so index 0 of owned, itemKeys and productValues all belong to "hell".
		purchase = new Purchase(globals.dataStore, 1);
		purchase.itemKeys[0] = "hell";
		purchase.productValues[0] = 5;
		// The item is registered under the same key as itemKeys[0], with unlock_hell as the SKU
		// that the store's price map and purchase record use.
		purchase.items.put("hell", new Purchase.Item("unlock_hell", new String[3], new String[3][3]));
		helper = new BillingHelper(purchase, activity.getString(R.string.billing_public_key), globals);
		// Back-link so code that holds only the Purchase can reach this helper.
		purchase.billingHelper = helper;
	}

	/** Runs the main thread until the workers have reported an event, or shown a dialog when dialog is true. */
	void await(boolean dialog) throws InterruptedException {
		// The loop is bounded at 1000 rounds of 5 ms, about five seconds, so a missing event fails
		// the assertions instead of hanging; idling lets posted callbacks run.
		for (int i = 0; i < 1000 && (dialog ? ShadowAlertDialog.getLatestAlertDialog() == null : events.isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// One last idle delivers anything posted just as the loop ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the shown dialog (closing it so the next may show), or null. */
	static String takeMessage() {
		// Idle first so that a dialog posted to the main thread is already showing.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		String text = shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
		// The shadow keeps the latest dialog even after it closes; the isShowing check and this
		// dismiss keep the same text from being read twice.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	/**
	 * Checks all three places ownership could show: the slot flag, the stored number and the
	 * helper's owned set.
	 */
	void assertNothingUnlocked() {
		assertFalse(purchase.owned[0]);
		assertNull(globals.dataStore.getNumber("tmphelltmp"));
		assertTrue(helper.ownedSkus.isEmpty());
	}

	/** Registers the store for the billing intent, as the start does, and binds the helper to it. */
	void bind(StandInStore store) {
		// Robolectric hands this intent's binding straight to the given store object, so the
		// helper receives the in-process binder, which the stub's asInterface accepts.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), store);
		helper.bindBillingService();
	}

	@Test
	public void storeRecordIsCheckedAfterConnectionAndRefusedAtStartAndOnRestore() throws Exception {
		StandInStore store = new StandInStore(globals.activity, Map.of("unlock_hell", "$0.99"));
		store.addPurchase(HELL, SIGNATURE);
		bind(store);
		await(false);
		// Exactly one checked event, with an empty sku and index -1: the store's record was
		// examined and not granted.
		assertEquals(Arrays.asList("checked \"\" -1"), events);
		assertEquals("$0.99", purchase.items.get("hell").price);
		// Restore reads the same record again and must report that nothing was restored.
		helper.restorePurchases();
		await(true);
		assertEquals(NOTHING_RESTORED, takeMessage());
		assertNothingUnlocked();
	}

	@Test
	public void storeErrorSixRebindsAndTheNextConnectionGetsThePrices() throws Exception {
		// The first price request gets response code 6 and later ones are answered normally, so
		// the price only arrives if the helper connects again on its own.
		StandInStore store = new StandInStore(globals.activity, Map.of("unlock_hell", "$0.99")) {
			boolean failed;

			@Override
			public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
				if (failed) {
					return super.getSkuDetails(apiVersion, packageName, type, skus);
				}
				failed = true;
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		};
		bind(store);
		// The test polls the price instead of events, because only the second connection's price
		// fetch matters here.
		for (int i = 0; i < 1000 && purchase.items.get("hell").price.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals("$0.99", purchase.items.get("hell").price);
	}

	@Test
	public void restoreAsksEveryPageOfPurchases() throws Exception {
		final List<String> tokens = new ArrayList<String>();
		// The store is set directly, skipping bind, so only restorePurchases reaches it.
		helper.service = new StandInStore(globals.activity, Map.<String, String>of()) {
			@Override
			public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				tokens.add(token);
				Bundle page = super.getPurchases(apiVersion, packageName, type, token);
				// The first call (null token) is told that page2 follows, and the second gets an
				// empty token that must end the paging, so tokens holds exactly null then "page2".
				page.putString("INAPP_CONTINUATION_TOKEN", token == null ? "page2" : "");
				return page;
			}
		};
		helper.restorePurchases();
		await(true);
		assertEquals(Arrays.asList(null, "page2"), tokens);
		assertEquals(NOTHING_RESTORED, takeMessage());
	}

	/** Hands the buy screen's result to the helper; returns whether the item was granted. */
	boolean buy(int resultCode, Object responseCode, String data) {
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
		if (responseCode instanceof Integer) {
			result.putExtra("RESPONSE_CODE", (Integer) responseCode);
		} else if (responseCode instanceof Long) {
			result.putExtra("RESPONSE_CODE", (Long) responseCode);
		} else if (responseCode != null) {
			result.putExtra("RESPONSE_CODE", responseCode.toString());
		}
		// The helper's own requestCode is passed, so the result is taken as its buy request.
		helper.handlePurchaseResult(helper.requestCode, resultCode, result);
		return purchase.owned[0];
	}

	@Test
	public void buyResultIsRefusedWithThePurchaseError() throws Exception {
		// Even 0 in each of its three types must end in the failure dialog with the item not
		// granted, as must a missing code and code 1.
		for (Object code : new Object[] { null, 0, 0L, "0", 1 }) {
			assertFalse(buy(Activity.RESULT_OK, code, HELL));
			assertEquals(String.valueOf(code), FAILED, takeMessage());
		}
		// A cancelled buy with no data closes silently, with no dialog.
		assertFalse(buy(Activity.RESULT_CANCELED, 1, null));
		assertNull(takeMessage());
		// A null result Intent with RESULT_OK still gives the failure dialog.
		helper.handlePurchaseResult(helper.requestCode, Activity.RESULT_OK, null);
		assertEquals(FAILED, takeMessage());
		assertNothingUnlocked();
	}

	@Test
	public void buyScreenRecreatedWithoutItsHandoffCloses() throws Exception {
		// The static handoff is set before the first creation; after recreate, the new instance
		// must finish on a result without granting anything or showing a dialog.
		PlayBilling3Activity.pendingPurchase = purchase;
		ActivityController<PlayBilling3Activity> buy = Robolectric.buildActivity(PlayBilling3Activity.class).setup();
		buy.recreate();
		shadowOf(buy.get()).callOnActivityResult(helper.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertTrue(buy.get().isFinishing());
		assertNull(takeMessage());
		assertNothingUnlocked();
	}
}
