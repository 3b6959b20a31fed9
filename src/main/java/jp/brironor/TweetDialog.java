/*
 * Each button writes tweetState on the owning GameScreen and saves the game. Positive sets 10 and,
 * when online, tweets for the selected stage's board. Neutral sets -1 and negative sets 1, both
 * outside the 0, 2 and 3 that bring the prompt back.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * The "tweet this game" prompt, shown every 20 plays while tweetState is 0, 2 or 3.
	 */
	class TweetDialog
	extends DialogAction {
	final GameScreen owner;

	TweetDialog(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// While tweetState is 10, onTweetResult grants a continue heart.
		this.owner.tweetState = 10;
		if(this.owner.dialogHost.isOnline())
		{
			this.owner.engine.selectBoard(GameScreen.selectedStage);
			this.owner.dialogHost.tweet();
		}
		else
		{
			this.owner.dialogHost.showOfflineError();
		}
		// Saved even when offline, so tweetState stays 10 without a tweet being made.
		this.owner.saveGame();
	}

	@Override
	public void onNeutral() {
		this.owner.tweetState = -1;
		this.owner.saveGame();
	}

	@Override
	public void onNegative() {
		this.owner.tweetState = 1;
		this.owner.saveGame();
	}
}
