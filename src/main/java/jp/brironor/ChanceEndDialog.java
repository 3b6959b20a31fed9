package jp.brironor;

	/**
	 * Owner of NotifyOnListener, which reaches the screen through scene. Nothing creates it yet.
	 */
	class ChanceEndDialog {
	final GameScreen scene;

	ChanceEndDialog(GameScreen scene) {
		this.scene = scene;
	}
}
