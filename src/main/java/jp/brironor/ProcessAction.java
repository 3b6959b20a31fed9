package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * A positive answer calls openShop. The other answers do nothing in this class.
	 */
	class ProcessAction
	extends DialogAction {
	final GameScreen owner;

	ProcessAction(GameScreen owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		this.owner.openShop();
	}
}
