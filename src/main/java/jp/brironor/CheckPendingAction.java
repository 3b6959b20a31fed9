/*
 * Handles a dialog's positive answer for a GameScreen by checking dialogHost's online state; the
 * other answers keep DialogAction's own behavior.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	class CheckPendingAction
	extends DialogAction {
	/**
	 * Screen whose fields and menu exit this action changes.
	 */
	final GameScreen owner;

	CheckPendingAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// Online sets purchaseQueryPending for update(). Offline calls exitToMenu instead.
		if(this.owner.dialogHost.isOnline())
		{
			this.owner.purchaseQueryPending = true;
		}
		else
		{
			this.owner.exitToMenu();
		}
	}
}
