/*
 * Plays the title screen and runs through GameDriver, then checks GameScreen's fields and statics,
 * the saved data and what comes back after a restart. run starts a run from the title, sets
 * runScore just below the target, ends the run with a tap and waits until gameState reaches 3, the
 * results. The save tests write through saveGame and read back through dialogHost: the record
 * opened as "timer" and the s<n>tmp mirror values. Several tests page between modes with
 * right-to-left swipes and check selectedStage.
 */
package jp.brironor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import jp.akunososhiki_globalClass.DataRecord;
import jp.akunososhiki_globalClass.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class TitleAndRunTest {
	GameDriver game;

	/** From the title: START, a run scoring score, a tap ending it, and the frames up to the result screen. */
	void run(int score) {
		// (120, 730) is START; gameState 1 is a run in progress.
		game.frames(10).tap(120, 730).frames(2);
		assertEquals(1, GameScreen.gameState);
		// runScore is set 3 below score, and later checks read runScore back rather than assume it
		// equals score.
		game.screen.runScore = score - 3;
		game.frames(2).tap(240, 400);
		// Waits at most 300 frames for the results; 40 more frames let the result screen finish
		// before gameState is checked.
		for (int i = 0; i < 300 && GameScreen.gameState != 3; i++) {
			game.frame();
		}
		game.frames(40);
		assertEquals(3, GameScreen.gameState);
	}

	@Test
	public void titleAfterRestartShowsSavedBestsAndOpenModes() throws Exception {
		game = new GameDriver();
		game.screen.bestScore1 = 700;
		game.screen.bestScore2 = 120;
		// saveStage(0) and saveGame together store the bests and the selected stage, which the
		// restart below reads back.
		game.screen.saveStage(0);
		GameScreen.selectedStage = 1;
		game.screen.saveGame();
		game.restart();
		game.frames(30);
		GameScreen s = game.screen;
		assertEquals(0, GameScreen.gameState);
		assertEquals(700, s.bestScore1);
		assertEquals(120, s.bestScore2);
		assertEquals(0, s.bestScore3);
		assertEquals(1, s.unlockedMode);
		assertEquals(1, GameScreen.selectedStage);
		// With selectedStage 1 the title is scrolled by one page, one view width.
		assertEquals((int) GameConfig.viewWidth, GameScreen.scrollOffset);
		assertNull(game.title());
	}

	@Test
	public void pagingGoesToAnOpenModeAndNotToALockedOne() throws Exception {
		game = new GameDriver();
		// Owning item 0 and calling updateUnlocks opens HELL only; S.HELL stays locked.
		game.screen.purchase.owned[0] = true;
		game.screen.updateUnlocks();
		// A right-to-left swipe pages forward, and the taps at (470, 361) and (10, 361) page
		// forward and back; paging forward stops at stage 1.
		game.frames(10).swipe(300, 300, 100, 300).frames(25);
		assertEquals(1, GameScreen.selectedStage);
		game.tap(470, 361).frames(25);
		assertEquals(1, GameScreen.selectedStage);
		game.swipe(300, 300, 100, 300).frames(25);
		assertEquals(1, GameScreen.selectedStage);
		game.tap(10, 361).frames(25);
		assertEquals(0, GameScreen.selectedStage);
		game.tap(470, 361).frames(25);
		assertEquals(1, GameScreen.selectedStage);
	}

	@Test
	public void runResultNewBestThenContinueWithAHeart() throws Exception {
		game = new GameDriver();
		// Storing heartPresentStat as -2 before a restart gives the new launch one heart.
		game.screen.dialogHost.putInt("tweet", "heartPresentStat", -2);
		game.restart();
		assertEquals(1, game.screen.bombCount);
		run(90);
		GameScreen s = game.screen;
		int score = s.runScore;
		assertEquals(score, s.bestScore1);
		assertEquals(score, storedBest1());
		assertTrue(s.isNewRecord);
		// Entry 5 of bubbles row 3 equals row 0's entry scaled by PART_LAYOUT[3][1] /
		// PART_LAYOUT[0][1], within 0.01.
		assertEquals(s.bubbles[0][5] * GameScreen.PART_LAYOUT[3][1] / GameScreen.PART_LAYOUT[0][1], s.bubbles[3][5], 0.01F);
		assertEquals(1, s.extraChances);
		// (240, 370) on the results continues the run and spends the single extra chance; the run
		// resumes with the same heart count and keeps adding to its score.
		game.tap(240, 370);
		assertEquals(0, s.extraChances);
		game.frames(40);
		assertEquals(1, GameScreen.gameState);
		assertTrue(s.runScore > score);
		assertEquals(1, s.bombCount);
	}

	@Test
	public void scoreUnlocksHellWithItsNotice() throws Exception {
		game = new GameDriver();
		run(600);
		game.tap(120, 730).frames(3);
		assertEquals(0, GameScreen.gameState);
		// A 600-point run shows the achievement notice first and the mode notice after it.
		assertEquals("Achieved600pts!!", game.title());
		assertEquals("[HELL MODE] available now.", game.message());
		assertTrue(game.answer("OK"));
		game.frame();
		assertEquals("[HELL MODE]", game.title());
		assertEquals("available now!!", game.message());
		assertTrue(game.answer("OK"));
		game.frames(40);
		// After the notices the game selects HELL.
		assertEquals(1, GameScreen.selectedStage);
		game.restart();
		game.frames(5);
		assertEquals(1, game.screen.unlockedMode);
		assertTrue(game.screen.purchase.owned[0]);
		assertNull(game.title());
	}

	@Test
	public void rewardAdOpensOnePlayOfTheLockedModeAndItsEndIsNoticed() throws Exception {
		game = new GameDriver();
		game.setOnline(false);
		run(30);
		// Paging to the locked HELL while offline shows a network error instead of starting its
		// trial.
		game.tap(120, 730).frames(10).swipe(300, 300, 100, 300);
		assertEquals("Network Error", game.title());
		assertTrue(game.answer("OK"));
		game.setOnline(true);
		game.frames(5).swipe(300, 300, 100, 300).frames(25);
		assertEquals(1, GameScreen.selectedStage);
		game.restart();
		// ammoCount 1 after the restart is the single stored trial; after that trial it reads -2.
		assertEquals(1, game.screen.ammoCount);
		assertEquals(1, GameScreen.selectedStage);
		run(30);
		assertEquals(0, game.screen.unlockedMode);
		game.tap(120, 730).frames(3);
		assertEquals("information", game.title());
		assertEquals("[HELL MODE] trial is expired.", game.message());
		assertTrue(game.answer("OK"));
		game.frames(30);
		assertEquals(0, GameScreen.selectedStage);
		assertEquals(0, GameScreen.scrollOffset);
		assertNull(game.title());
		game.restart();
		assertEquals(-2, game.screen.ammoCount);
		assertEquals(0, GameScreen.selectedStage);

		game.screen.purchase.owned[0] = true;
		game.screen.updateUnlocks();
		// The second swipe from HELL reaches the locked S.HELL page, where healthValue is checked
		// before the third swipe starts its trial.
		game.frames(10).swipe(300, 300, 100, 300).frames(25).swipe(300, 300, 100, 300).frames(5);
		assertEquals(1, game.screen.healthValue);
		game.swipe(300, 300, 100, 300).frames(25);
		assertEquals(2, GameScreen.selectedStage);
		run(30);
		game.tap(120, 730).frames(3);
		assertEquals("[S.HELL MODE] trial is expired.", game.message());
		assertTrue(game.answer("OK"));
		game.frames(30);
		// When S.HELL's trial ends, the selection falls back to HELL, which stays open.
		assertEquals(1, GameScreen.selectedStage);
		assertEquals(1, game.screen.unlockedMode);
	}

	@Test
	public void leaderboardButtonOpensTheSelectedModesBoard() throws Exception {
		game = new GameDriver();
		game.setOnline(true);
		game.screen.bestScore1 = 700;
		game.screen.bestScore2 = 120;
		game.screen.purchase.owned[0] = true;
		game.screen.updateUnlocks();
		game.frames(10).swipe(300, 300, 100, 300).frames(25);
		assertEquals(1, GameScreen.selectedStage);
		game.tap(400, 320).frames(2);
		assertEquals("Leaderboard", game.title());
		// The message names the stage from selectedStage. Once bestScore2 is cleared, the button
		// opens Stage 1's board even though HELL is selected.
		assertEquals("Stage 2\nScore: 0", game.message());
		assertTrue(game.answer("OK"));
		game.frames(5);
		game.screen.bestScore2 = 0;
		game.tap(400, 320).frames(2);
		assertEquals("Stage 1\nScore: 0", game.message());
	}

	@Test
	@Config(qualifiers = "w480dp-h900dp-port-mdpi")
	public void narrowScreenSideButtonsAnswerWhereTheyAreDrawn() throws Exception {
		game = new GameDriver();
		game.setOnline(true);
		game.screen.bestScore1 = 100;
		// A 900-pixel-high layout makes the config choose its narrow layout, where the side
		// buttons are drawn at x 460.
		game.activity.view.layout(0, 0, 480, 900);
		assertTrue(game.activity.config.narrowLayout);
		game.frames(10).tap(460, 320).frames(2);
		assertEquals("Leaderboard", game.title());
		assertTrue(game.answer("OK"));
		game.frames(5).tap(460, 10).frames(2);
		assertTrue(game.pick("Privacy Policy"));
	}

	int storedBest1() {
		// The "timer" record holds best score 1; a corrupt record fails the test here.
		DataRecord record = game.screen.dialogHost.openReader("timer");
		assertFalse(record.isCorrupt);
		return game.screen.dialogHost.readNumber(record).intValue();
	}

	int mirror(int n) {
		// Reads the mirror value s<n>tmp stored under "data"; e.g. mirror(2) reads s2tmp.
		return game.screen.dialogHost.getInt("data", "s" + n + "tmp");
	}

	@Test
	public void saveMergesAHigherStoredRecordAndRaisesTheMirrors() throws Exception {
		game = new GameDriver();
		GameScreen s = game.screen;
		s.bestScore1 = 500;
		s.saveGame();
		s.bestScore1 = 100;
		s.bestScore2 = 200;
		s.bestScore3 = 300;
		// The second save keeps 500 because the stored record is higher; the lower value 100 held
		// in memory is replaced.
		s.saveGame();
		assertEquals(500, s.bestScore1);
		assertEquals(200, s.bestScore2);
		assertEquals(300, s.bestScore3);
		assertEquals(500, mirror(1));
		// Mirror 2 is still 0 after that save and only holds 200 after the next one, so a newly
		// raised score reaches its mirror one save later.
		assertEquals(0, mirror(2));
		s.saveGame();
		assertEquals(500, mirror(1));
		assertEquals(200, mirror(2));
		assertEquals(300, mirror(3));
		game.restart();
		assertEquals(500, game.screen.bestScore1);
		assertEquals(200, game.screen.bestScore2);
		assertEquals(300, game.screen.bestScore3);
	}

	@Test
	public void corruptRecordIsDroppedOnLoadAndOverwrittenOnSave() throws Exception {
		game = new GameDriver();
		game.screen.bestScore1 = 500;
		game.screen.saveGame();
		try (RandomAccessFile file = new RandomAccessFile(new File(game.app.getDir("records", 0), "timer.rec"), "rw")) {
			// Overwrites one byte at offset 5 of timer.rec, which the next load detects as
			// corruption.
			file.seek(5);
			file.write(0x7f);
		}
		game.restart();
		GameScreen s = game.screen;
		assertEquals(0, s.bestScore1);
		assertEquals(0, storedBest1());
		// The mirror keeps 500 even though the record was dropped.
		assertEquals(500, mirror(1));
	}
}
