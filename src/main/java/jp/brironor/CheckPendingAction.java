package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	class CheckPendingAction
	extends DialogAction {
	final GameScreen owner;

	CheckPendingAction(GameScreen owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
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
