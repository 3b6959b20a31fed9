package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * The "tweet this game" prompt, shown by update() every 20 plays while tweetState is 0, 2 or 3.
	 * Every answer moves tweetState out of that set and saves; otherwise it opens again on the next
	 * frame.
	 */
	class TweetDialog
	extends DialogAction {
	final GameScreen owner;

	TweetDialog(GameScreen owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// "tweet": while tweetState is 10, onTweetResult grants a continue heart. Without a
		// result, proceedStage turns 10 back into 2.
		this.owner.tweetState = 10;
		// The same share as the Twitter button of the share overlay.
		if(this.owner.dialogHost.isOnline())
		{
			this.owner.engine.selectBoard(GameScreen.selectedStage);
			this.owner.dialogHost.openSupport();
		}
		else
		{
			this.owner.dialogHost.showOfflineError();
		}
		this.owner.saveGame();
	}

	@Override
	public void onNeutral() {
		// "no more show": -1 stops the prompt for good.
		this.owner.tweetState = -1;
		this.owner.saveGame();
	}

	@Override
	public void onNegative() {
		// "cancel": proceedStage turns 1 into 2, so the prompt returns at the next multiple of 20.
		this.owner.tweetState = 1;
		this.owner.saveGame();
	}
}
