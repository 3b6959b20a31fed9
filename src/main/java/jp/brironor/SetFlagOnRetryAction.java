package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * Only a positive answer sets notificationPending. The other answers leave it unchanged.
	 */
	class SetFlagOnRetryAction
	extends DialogAction {
	final GameScreen owner;

	SetFlagOnRetryAction(GameScreen owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		this.owner.notificationPending = true;
	}
}
