package jp.brironor;

import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;

/**
 * Plain stand-in for the gameplay of a stage, which is not in these files. It is the plainest run
 * that lets the screen's own flow go on: while a stage runs (GameScreen.gameState 1) the run's
 * score, energyValue, goes up by one each frame (30 a second), and a tap ends the run as a game
 * over (GameScreen.bonusTimer 1), so results, records, unlocks and continues all run through
 * GameScreen's code. The other engine hooks keep GameUtil's empty bodies.
 */
public class StageRun extends GameUtil {
	/**
	 * Set by the start right after the screen is built.
	 */
	GameScreen screen;

	public StageRun(GameConfig config) {
		super(config);
	}

	@Override
	public void updateScene() {
		if (GameScreen.gameState != 1) {
			return;
		}
		screen.energyValue++;
		// A touch that went down since the last frame and that no handler has taken yet ends the
		// run. The result character stands below the middle of the screen.
		if (screen.dragLocked && GameScreen.musicEnabled) {
			GameScreen.musicEnabled = false;
			GameScreen.bonusScaleX = GameConfig.centerX;
			GameScreen.bonusScaleY = GameConfig.centerY + 120.0F;
			GameScreen.bonusTimer = 1;
		}
	}

}
