/*
 * Each frame while gameState is 1, adds one to runScore. A tap that is still unhandled is
 * consumed, the bonus point is placed 120 units below the screen centre, and runEndCode is set to
 * 1.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;

/**
 * Plain stand-in for the gameplay of a stage: the score goes up by one each frame and a tap ends
 * the run as a game over.
 */
public class StageRun extends GameUtil {
	GameScreen screen;

	public StageRun(GameConfig config) {
		super(config);
	}

	@Override
	public void updateScene() {
		if (GameScreen.gameState != 1) {
			return;
		}
		screen.runScore++;
		if (screen.touchActive && GameScreen.tapUnhandled) {
			// Clearing the flag makes one tap end the run only once.
			GameScreen.tapUnhandled = false;
			GameScreen.bonusX = GameConfig.centerX;
			GameScreen.bonusY = GameConfig.centerY + 120.0F;
			GameScreen.runEndCode = 1;
		}
	}
}
