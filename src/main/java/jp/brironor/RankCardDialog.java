/*
 * Only the neutral button is handled here. Offline, it shows the error and stops. With a stage-1
 * rank card, it sets a localized caption naming modeNames[1] as the attachment and starts an image
 * tweet; without one, it opens leaderboard 1.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * Offers the next stage for a tweet of the stage-1 rank card, or shows the ranking without one.
	 */
	class RankCardDialog
	extends DialogAction {
	final GameScreen owner;

	RankCardDialog(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onNeutral() {
		if(!this.owner.dialogHost.isOnline())
		{
			this.owner.dialogHost.showOfflineError();
			return;
		}
		if(this.owner.cardManager.rankCards[1] >= 0)
		{
			// onTweetResult("twitterImage", ...) unlocks the stage while hellFlag is 51.
			String card;
			// Japanese is checked before Korean, and any other language gets the English caption.
			if(GameConfig.isJapanese)
			{
				card = GameUtil.concat(new Object[]{"【", this.owner.modeNames[1], "】のランクカード"});
			}
			else if(GameConfig.isKorean)
			{
				card = GameUtil.concat(new Object[]{"【", this.owner.modeNames[1], "】 랭킹 카드"});
			}
			else
			{
				card = GameUtil.concat(new Object[]{"RANK CARD of [", this.owner.modeNames[1], "]"});
			}
			this.owner.cardManager.setAttachment(card);
			this.owner.dialogHost.tweetWithImage();
		}
		else
		{
			this.owner.engine.selectBoard(1);
			this.owner.engine.openLeaderboard();
		}
	}
}
