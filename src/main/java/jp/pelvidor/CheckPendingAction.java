package jp.pelvidor;

import jp.akunososhiki_globalClass.DialogAction;

	class CheckPendingAction
	extends DialogAction {
	final GameScene owner;

	CheckPendingAction(GameScene owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// Online marks the scene finished. Offline calls onRewardReady instead.
		if(this.owner.dataStore.isOnline())
		{
			this.owner.finished = true;
		}
		else
		{
			this.owner.onRewardReady();
		}
	}
}
