/*
 * Each of the three buttons writes a new announcePlayCount on the owning GameScreen and saves the
 * game. The positive button opens a web page when online or shows the offline error otherwise, and
 * then, like the neutral button, stops the prompt for good.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * The new-app announcement prompt, shown while playCount >= announcePlayCount > 0.
	 */
	class AnnouncementDialog
	extends DialogAction {
	final GameScreen owner;

	AnnouncementDialog(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		if(this.owner.dialogHost.isOnline())
		{
			this.owner.dialogHost.openUrl("https://twitter.com/");
		}
		else
		{
			this.owner.dialogHost.showOfflineError();
		}
		this.owner.announcePlayCount = -1;
		this.owner.saveGame();
	}

	@Override
	public void onNeutral() {
		// Negative, not 0: initStage turns 0 back into 50.
		this.owner.announcePlayCount = -1;
		this.owner.saveGame();
	}

	@Override
	public void onNegative() {
		// Defers the prompt by 50 plays, so at playCount 120 it returns at 170.
		this.owner.announcePlayCount = this.owner.playCount + 50;
		this.owner.saveGame();
	}
}
