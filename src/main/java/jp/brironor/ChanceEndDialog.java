/*
 * Holds only a reference to the GameScreen given to its constructor.
 */
package jp.brironor;

	/**
	 * Owner of NotifyOnListener; nothing creates it.
	 */
	class ChanceEndDialog {
	final GameScreen scene;

	ChanceEndDialog(GameScreen scene) {
		this.scene = scene;
	}
}
