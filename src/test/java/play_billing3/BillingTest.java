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

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.akunososhiki_globalClass.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import play_billing.purchase.Purchase;
import play_billing.purchase.util.Security;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class BillingTest {
	static final String HELL = "{\"orderId\":\"1\",\"productId\":\"unlock_hell\",\"purchaseState\":0}";
	static final String SHELL = "{\"orderId\":\"2\",\"productId\":\"unlock_shell\",\"purchaseState\":0}";

	KeyPair keys;
	KeyPair otherKeys;
	String publicKey;
	AppGlobals globals;
	Purchase purchase;
	BillingHelper helper;

	@Before
	public void setUp() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		otherKeys = generator.generateKeyPair();
		publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		globals = new AppGlobals(activity);
		globals.listener = new AppGlobals.Listener() {
			@Override
			public void onBillingResult(String sku, int code) {
			}

			@Override
			public void onPurchaseChecked(String sku, int index) {
			}
		};
		purchase = new Purchase(globals.dataStore, 2);
		String[] keysOf = { "hell", "shell" };
		for (int i = 0; i < 2; i++) {
			purchase.itemKeys[i] = keysOf[i];
			purchase.productValues[i] = 5 + i;
			purchase.items.put(keysOf[i], new Purchase.Item("unlock_" + keysOf[i], new String[3], new String[3][3]));
		}
		helper = new BillingHelper(purchase, publicKey, globals);
		purchase.billingHelper = helper;
	}

	static String sign(PrivateKey key, String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the shown dialog (closing it so the next may show), or null. */
	static String takeMessage() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		String text = shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	void assertUnlocked(int i, boolean unlocked) {
		assertEquals(unlocked, purchase.owned[i]);
		assertEquals(unlocked ? Integer.valueOf(5 + i) : null, globals.dataStore.getNumber("tmp" + purchase.itemKeys[i]));
		assertEquals(unlocked ? Integer.valueOf(2) : null, globals.dataStore.getNumber("tmp" + purchase.itemKeys[i] + "tmp"));
	}

	@Test
	public void storePurchaseUnlocksOnlyWhenSignedWithTheKey() throws Exception {
		StandInStore store = new StandInStore(globals.activity, Map.of("unlock_hell", "$0.99", "unlock_shell", "$0.99"));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), store);
		store.addPurchase(SHELL, sign(otherKeys.getPrivate(), SHELL));
		store.addPurchase(HELL, sign(keys.getPrivate(), HELL));
		helper.bindBillingService();
		await(() -> globals.dataStore.getNumber("tmphelltmp") != null);
		assertTrue(helper.billingSupported);
		assertUnlocked(0, true);
		assertUnlocked(1, false);
		assertEquals(List.of("unlock_hell"), helper.ownedSkus);
	}

	@Test
	public void restoreReadsEveryPageOfPurchases() throws Exception {
		List<String> tokens = new ArrayList<>();
		String goodHell = sign(keys.getPrivate(), HELL);
		String goodShell = sign(keys.getPrivate(), SHELL);
		helper.service = new StandInStore(globals.activity, Map.of()) {
			@Override
			public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				tokens.add(token);
				boolean first = token == null;
				Bundle page = new Bundle();
				page.putInt("RESPONSE_CODE", 0);
				page.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of(first ? "unlock_hell" : "unlock_shell")));
				page.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(first ? HELL : SHELL)));
				page.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of(first ? goodHell : goodShell)));
				page.putString("INAPP_CONTINUATION_TOKEN", first ? "page2" : "");
				return page;
			}
		};
		helper.restorePurchases();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(Arrays.asList(null, "page2"), tokens);
		assertUnlocked(0, true);
		assertUnlocked(1, true);
		assertEquals("Thank you!|Restore has been completed", takeMessage());
	}

	/** Hands the buy screen's result to the helper; returns whether item 0 was granted. */
	boolean buy(int resultCode, Object responseCode, String data, String signature) {
		purchase.owned[0] = false;
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		if (responseCode instanceof Integer) {
			result.putExtra("RESPONSE_CODE", (Integer) responseCode);
		} else if (responseCode instanceof Long) {
			result.putExtra("RESPONSE_CODE", (Long) responseCode);
		} else if (responseCode != null) {
			result.putExtra("RESPONSE_CODE", responseCode.toString());
		}
		helper.handlePurchaseResult(helper.requestCode, resultCode, result);
		return purchase.owned[0];
	}

	@Test
	public void buyResultIsGrantedOnlyWhenOkAndSigned() throws Exception {
		String good = sign(keys.getPrivate(), HELL);
		String failed = "GooglePlay failed to purchase process|Please try again later";
		assertTrue(buy(Activity.RESULT_OK, 0, HELL, good));
		assertUnlocked(0, true);
		assertTrue(buy(Activity.RESULT_OK, 0L, HELL, good));
		assertTrue(buy(Activity.RESULT_OK, null, HELL, good));
		assertNull(takeMessage());

		assertFalse(buy(Activity.RESULT_OK, "0", HELL, good));
		assertEquals(failed, takeMessage());
		assertFalse(buy(Activity.RESULT_OK, 1, HELL, good));
		assertEquals(failed, takeMessage());
		assertFalse(buy(Activity.RESULT_CANCELED, 1, null, null));
		assertNull(takeMessage());
		assertFalse(buy(Activity.RESULT_OK, 0, HELL, sign(otherKeys.getPrivate(), HELL)));
		assertEquals(failed, takeMessage());
		helper.handlePurchaseResult(helper.requestCode, Activity.RESULT_OK, null);
		assertEquals(failed, takeMessage());
	}

	@Test
	public void securityVerifiesOnlyTheKeysSignature() throws Exception {
		String good = sign(keys.getPrivate(), HELL);
		assertTrue(Security.a(publicKey, HELL, good));
		assertFalse(Security.a(publicKey, SHELL, good));
		assertFalse(Security.a(publicKey, HELL, sign(otherKeys.getPrivate(), HELL)));
		assertFalse(Security.a("bm90IGEga2V5", HELL, good));
		assertFalse(Security.a("x", HELL, good));
		assertFalse(Security.a(publicKey, HELL, "x"));
		assertFalse(Security.a("", HELL, good));
		assertFalse(Security.a(null, HELL, good));
		assertFalse(Security.a(publicKey, null, good));
		assertFalse(Security.a(publicKey, HELL, null));
	}
}
