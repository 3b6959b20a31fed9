package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * Only a positive answer sets notificationPending. The other answers leave it unchanged.
	 */
	class SetFlagOnAction
	extends DialogAction {
	final GameScreen owner;

	SetFlagOnAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		this.owner.notificationPending = true;
	}
}
