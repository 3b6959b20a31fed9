package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * A positive answer calls openShop. The other answers do nothing in this class.
	 */
	class ProcessAction
	extends DialogAction {
	final GameScreen owner;

	ProcessAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		this.owner.openShop();
	}
}
