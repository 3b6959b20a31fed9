/*
 * Dialog answer that overrides the positive handler with an empty body, so that answer changes no
 * screen state.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	class NoOpAction
	extends DialogAction {
	final GameScreen owner;

	NoOpAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
	}
}
