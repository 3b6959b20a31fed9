/*
 * Drives the game through the prompts that follow a run or show on the title. Each test starts a
 * fresh GameDriver with the network online, then plays runs or sets GameScreen counters directly.
 * It checks the shown dialog's title and message, answers it, and reads from the driver's pages
 * list which outside page the game opened. restart checks which outcomes were stored. Taps and
 * swipes use fixed logical coordinates on the title and result screens.
 */
package jp.brironor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Share, rank-card, tweet and announcement prompts. playCount is not saved, so it is set again after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class PromptsTest {
	GameDriver g;

	@Before
	public void start() throws Exception {
		g = new GameDriver();
		g.setOnline(true);
		// Six frames let the title settle before any test acts.
		g.frames(6);
	}

	/** A NORMAL run scoring about `score`, its results, then the title again. */
	void run(int score) {
		// The same point (120, 730) both starts the run from the title and leaves the results; the
		// run lasts score frames before the tap at (240, 400).
		g.frames(25).tap(120, 730).frames(score).tap(240, 400).frames(160).tap(120, 730).frames(5);
	}

	/** HELL open, a HELL rank card as the service would grant it, and the gift that brings the offer. */
	void offerRankCard() {
		g.screen.unlockHellMode();
		g.frames(2);
		g.answer("OK");
		// unlockGift is set before rankCards[1] is cleared on both the card manager and the
		// screen, so the two copies agree when the offer is checked.
		g.screen.unlockGift = 1;
		g.screen.cardManager.rankCards[1] = 0;
		g.screen.rankCards[1] = 0;
		g.frames(2);
	}

	String shared() {
		g.frame();
		// Plays one frame, then takes the oldest page not yet checked and returns its action, or
		// null when the game opened nothing; removing the page lets the next call see the next
		// one.
		return g.pages.isEmpty() ? null : g.pages.remove(0).getAction();
	}

	@Test
	public void shareDialogTwitterUnlocksHell() throws Exception {
		run(200);
		assertEquals("[HELL MODE]", g.title());
		assertTrue(g.message().startsWith("Share with SNS"));
		assertEquals(0, g.screen.shareOverlay);
		// A swipe with equal end points is a press held for several frames at (210, 185), where
		// this test expects the tweet share.
		g.swipe(210, 185, 210, 185);
		g.frames(3);
		assertEquals(Intent.ACTION_SEND, shared());
		assertEquals("[HELL MODE]", g.title());
		assertEquals("available now!!", g.message());
		assertTrue(g.answer("OK"));
		g.restart();
		// unlockedMode 1 after a restart shows the unlock was stored, not only held in memory.
		assertEquals(1, g.screen.unlockedMode);
	}

	@Test
	public void facebookPageUnlocksHellWhenTheGameResumes() throws Exception {
		run(200);
		g.swipe(270, 185, 270, 185);
		assertEquals(Intent.ACTION_VIEW, shared());
		assertEquals("[HELL MODE]", g.title());
		assertEquals("available now!!", g.message());
		assertEquals(1, g.screen.unlockedMode);
		// gameState 0 means the game is back on the title.
		assertEquals(0, GameScreen.gameState);
	}

	@Test
	public void rankedHellRecordGivesTheRankCardWhoseTweetUnlocksSHell() throws Exception {
		run(200);
		g.swipe(270, 185, 270, 185);
		assertEquals(Intent.ACTION_VIEW, shared());
		assertTrue(g.answer("OK"));
		// a HELL record sent to the ranking from the result screen
		g.frames(25).tap(120, 730).frames(60).tap(240, 400).frames(160).tap(425, 190).frames(3).tap(120, 730).frames(5);
		// No prompt shows straight after the ranked record; the rank card offer only appears after
		// the next launch.
		assertNull(g.title());
		g.restart();
		g.frames(2);
		assertEquals("[S.HELL MODE]", g.title());
		assertEquals("Get by tweet with RANK CARD of [HELL MODE]!", g.message());
		assertTrue(g.answer("tweet"));
		g.frames(2);
		assertEquals(Intent.ACTION_SEND, shared());
		assertEquals("Thank you for your tweet!", g.title());
		assertEquals("[S.HELL MODE] available now!", g.message());
		g.answer("OK");
		assertEquals("[S.HELL MODE]", g.title());
		g.answer("OK");
		// bombCount stays 0: the tweet that opens S.HELL gives no heart, unlike the tweet prompt
		// after 20 plays.
		assertEquals(0, g.screen.bombCount);
		g.restart();
		assertEquals(2, g.screen.unlockedMode);
	}

	@Test
	public void tweetPromptAt20PlaysGivesHeart() throws Exception {
		// With playCount at 19 before the run, the run makes it the 20th play.
		g.screen.playCount = 19;
		run(30);
		assertEquals("infomation", g.title());
		assertTrue(g.answer("tweet"));
		g.frames(2);
		assertEquals(Intent.ACTION_SEND, shared());
		assertEquals("Thank you for your tweet!", g.title());
		assertEquals(1, g.screen.bombCount);
		g.answer("OK");
		g.frames(3);
		assertNull(g.title());
		g.restart();
		assertEquals(1, g.screen.bombCount);
		assertEquals(0, g.screen.unlockedMode);
	}

	@Test
	public void announcementAnswersEndThePrompt() throws Exception {
		// The announcement shows on the title once playCount is set, with no run needed.
		g.screen.playCount = 50;
		g.frames(2);
		assertEquals("SAMPLESOFT Twitter", g.title());
		assertTrue(g.answer("Tell me, later"));
		g.frames(3);
		assertNull(g.title());
		g.restart();
		// Answering later sets the next announcement at play 100, which playCount 101 then passes.
		assertEquals(100, g.screen.announcePlayCount);
		g.screen.playCount = 101;
		g.frames(2);
		assertEquals("SAMPLESOFT Twitter", g.title());
		assertTrue(g.answer("Go Twitter"));
		assertEquals(Intent.ACTION_VIEW, shared());
		g.frames(3);
		assertNull(g.title());
		g.restart();
		// After Go Twitter the announcement never shows again, even at 1001 plays.
		g.screen.playCount = 1001;
		g.frames(3);
		assertNull(g.title());
	}

	@Test
	public void tweetPromptOfflineCancelAndNever() throws Exception {
		g.setOnline(false);
		g.screen.playCount = 19;
		run(30);
		assertTrue(g.answer("tweet"));
		assertEquals("Network Error", g.title());
		// Offline, the tweet opens no page and gives no heart.
		assertNull(shared());
		g.answer("OK");
		g.frames(3);
		assertNull(g.title());
		assertEquals(0, g.screen.bombCount);

		g.setOnline(true);
		g.screen.playCount = 39;
		run(30);
		assertTrue(g.answer("cancel"));
		g.frames(3);
		assertNull(g.title());
		g.restart();
		// After cancel, a new launch at playCount 20 shows no prompt.
		g.screen.playCount = 20;
		g.frames(3);
		assertNull(g.title());
		g.screen.playCount = 19;
		run(30);
		// no more show turns the prompt off for good: after a restart the 20th play passes without
		// a dialog.
		assertTrue(g.answer("no more show"));
		g.frames(3);
		assertNull(g.title());
		g.restart();
		g.screen.playCount = 19;
		run(30);
		assertNull(g.title());
	}

	@Test
	public void rankCardCloseOfflineAndStart() throws Exception {
		offerRankCard();
		assertTrue(g.answer("cancel"));
		g.frames(30);
		assertNull(g.title());
		// One right-to-left swipe must land on stage 2, the mode the card would unlock.
		g.swipe(400, 400, 100, 400);
		g.frames(30);
		assertEquals(2, GameScreen.selectedStage);
		// Starting the still locked S.HELL brings the card's offer back.
		g.tap(120, 730).frames(2);
		assertEquals("[S.HELL MODE]", g.title());
		g.setOnline(false);
		assertTrue(g.answer("tweet"));
		assertEquals("Network Error", g.title());
		g.answer("OK");
		g.frames(3);
		// The failed tweet leaves only HELL open.
		assertEquals(1, g.screen.unlockedMode);
	}
}
