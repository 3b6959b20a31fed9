/*
 * Checks the shop, its purchase flow and the title menu. openShop taps the title's shop button and
 * waits while phase stays at 2, so a test starts either on the item list (phase 3) or on the
 * loading error. A buy started from the shop gets the failing answer GameDriver gives for the
 * purchase activity. To set up owned items, tests call purchase.onPurchased directly. listed and
 * soldOut read back the choices GameScreen computes.
 */
package jp.brironor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class ShopAndMenuTest {
	GameDriver game;

	GameDriver openShop() throws Exception {
		// Reuses a driver the test already built, so settings or network state set before the shop
		// opens stay in effect.
		game = game == null ? new GameDriver() : game;
		game.frames(10).tap(360, 730);
		// Up to 50 rounds of idle and frame give the billing worker time to load the goods; the
		// loop stops early once phase is no longer 2.
		for (int i = 0; i < 50 && game.screen.phase == 2; i++) {
			game.idle();
			game.frame();
		}
		return game.frames(2);
	}

	int[] listed() {
		// Only the first choiceCount entries of choices are live, so the rest of the array is left
		// out.
		return Arrays.copyOf(game.screen.choices, game.screen.choiceCount);
	}

	boolean soldOut(int item) {
		for (int i = 0; i < game.screen.choiceCount; i++) {
			if (game.screen.choices[i] == item) {
				// Selects the item's row and recomputes the selection, so soldOut describes that
				// item; the selection stays changed afterwards.
				game.screen.currentItemIndex = i;
				game.screen.updateSelectionState();
				return game.screen.soldOut;
			}
		}
		// An item that is not listed fails the test instead of counting as not sold out.
		throw new AssertionError("item " + item + " not listed");
	}

	String menuEntry(String part) {
		for (CharSequence entry : shadowOf(game.shownDialog()).getItems()) {
			if (entry.toString().contains(part)) {
				// Returns the whole entry text, so callers can check the state shown after the
				// label.
				return entry.toString();
			}
		}
		return null;
	}

	@Test
	public void buyIsNeverPaidAndUnlocksNothing() throws Exception {
		openShop();
		assertEquals(3, game.screen.phase);
		assertEquals("$0.99", game.screen.itemTexts[1]);
		assertNull(game.title());
		// (240, 290) is the first item's buy button; the error answer from the purchase activity
		// leads to the failure dialog.
		game.tap(240, 290).frames(2);
		assertEquals("GooglePlay failed to purchase process", game.title());
		assertEquals(0, game.screen.unlockedMode);
		// new boolean[16] is sixteen falses, so no item is owned.
		assertArrayEquals(new boolean[16], game.screen.purchase.owned);
		// getNumber returns null, so the failed buy stored no value under that key.
		assertNull(game.activity.config.dataStore.getNumber("tmphelltmp"));
	}

	@Test
	public void offlineShopShowsNetworkErrorAndOkReturnsToTitle() throws Exception {
		game = new GameDriver();
		game.setOnline(false);
		openShop();
		assertEquals("Network Error", game.title());
		assertEquals("Failed to load the goods.", game.message());
		// One progress indicator stays open while the error shows, and OK closes it.
		assertEquals(1, game.activity.config.dataStore.progressCount());
		assertTrue(game.answer("OK"));
		// phase 1 after OK means the shop has been left.
		assertEquals(1, game.screen.phase);
		assertEquals(0, game.activity.config.dataStore.progressCount());
		assertNull(game.title());
	}

	@Test
	public void restoreWithNothingBoughtSaysSo() throws Exception {
		openShop();
		game.tap(10, 10).frames(2);
		assertEquals("RESTORE", game.title());
		assertEquals("Do you want to RESTORE?", game.message());
		assertTrue(game.answer("OK"));
		game.frames(2);
		// The restore result comes from a worker thread, so the loop idles until a dialog shows,
		// at most 50 times.
		for (int i = 0; i < 50 && game.title() == null; i++) {
			game.idle();
		}
		assertEquals("restore done", game.title());
		assertEquals("no purchase item", game.message());
		assertEquals(0, game.activity.config.dataStore.progressCount());
	}

	@Test
	public void auEditionGivesTheItemFree() throws Exception {
		game = new GameDriver();
		// auEdition is set before the shop opens, so the shop is built for that edition.
		game.activity.config.settings.auEdition = true;
		openShop();
		assertEquals(3, game.screen.phase);
		game.tap(240, 290).frames(2);
		assertEquals(game.screen.auLabels[0][0], game.title());
		// The button is matched by its label exactly as the game writes it.
		assertTrue(game.answer("\u30b2\u30c3\u30c8\u3059\u308b\uff01"));
		assertTrue(game.screen.purchase.owned[0]);
		game.restart();
		// Owning the item and the HELL unlock both survive a restart.
		assertTrue(game.screen.purchase.owned[0]);
		assertEquals(1, game.screen.unlockedMode);
	}

	@Test
	public void menuShowsPolicyVersionAndKeepsNotificationOn() throws Exception {
		game = new GameDriver();
		// (465, 320) is the title's menu button.
		game.frames(10).tap(465, 320).frames(2);
		assertTrue(menuEntry("app version: " + game.activity.config.appVersion) != null);
		assertTrue(game.pick("Privacy Policy"));
		String policy;
		try (InputStream in = game.activity.getAssets().open("privacy_policy_en.txt")) {
			policy = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertEquals("[ Privacy Policy ]", game.title());
		// The dialog shows the asset's text unchanged.
		assertEquals(policy, game.message());
		assertTrue(game.answer("OK"));
		game.frames(2).tap(465, 320).frames(2);
		// The Notification entry carries its current state after the label; these checks compare
		// that state before and after NOTIFY is chosen.
		assertTrue(menuEntry("Notification").contains("\uff2f\uff26\uff26"));
		assertTrue(game.pick("Notification"));
		assertTrue(game.answer("NOTIFY"));
		game.frames(2).tap(465, 320).frames(2);
		assertTrue(menuEntry("Notification").contains("\uff2f\uff2e"));
		// The notification setting survives a restart.
		game.restart();
		game.frames(10).tap(465, 320).frames(2);
		assertTrue(menuEntry("Notification").contains("\uff2f\uff2e"));
	}

	@Test
	public void listedAndSoldOutItemsFollowWhatIsOwned() throws Exception {
		openShop();
		// With nothing owned, these seven items are offered.
		assertArrayEquals(new int[] { 0, 2, 3, 8, 12, 14, 15 }, listed());
		assertFalse(soldOut(0));

		// This one product marks items 0 and 2 as owned, opens HELL, brings bombCount to 2 and
		// stores Ads as 1, as the checks below show.
		game.screen.purchase.onPurchased("set_hell_ads_heart2", false);
		game.frame();
		assertTrue(game.screen.purchase.owned[0]);
		assertTrue(game.screen.purchase.owned[2]);
		assertEquals(1, game.screen.unlockedMode);
		assertEquals(2, game.screen.bombCount);
		assertEquals(1, game.activity.config.dataStore.getNumber("Ads").intValue());
		// Owning items changes which items are offered, not only whether they show as sold out.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 10, 13 }, listed());
		assertTrue(soldOut(0));
		assertFalse(soldOut(1));
		assertTrue(soldOut(2));
		assertFalse(soldOut(3));
		assertTrue(soldOut(10));

		game.screen.purchase.onPurchased("continue_heart_1", false);
		game.screen.purchase.onPurchased("set_heart4", false);
		game.frame();
		// bombCount rises from 2 to 5 over these two buys.
		assertEquals(5, game.screen.bombCount);
		assertArrayEquals(new int[] { 0, 1, 2, 4, 10, 15 }, listed());
		assertTrue(soldOut(4));

		game.screen.purchase.onPurchased("set_shell_heart3", false);
		game.frame();
		assertTrue(game.screen.purchase.owned[1]);
		assertEquals(2, game.screen.unlockedMode);
		// set_shell_heart3 marks item 1 as owned and raises unlockedMode to 2.
		assertTrue(soldOut(1));
	}
}
