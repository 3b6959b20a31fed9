/*
 * Handles a three-button prompt on the game screen. The positive answer opens the store page for
 * the engine's package name, and the negative answer opens a feedback form picked by package name
 * and language. The neutral answer only saves noticeStep as -2. Positive and negative both require
 * the host to be online and show an offline error otherwise; on success they clear needsReload,
 * set noticeStep to 1 and save.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.DialogAction;

	class FeedbackAction
	extends DialogAction {
	final GameScreen owner;

	FeedbackAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		if(this.owner.dialogHost.isOnline())
		{
			this.owner.dialogHost.openUrl(this.owner.config.storeUrlPrefix + this.owner.engine.packageName);
			// These three steps run only after a successful online check; when offline, no state
			// changes and nothing is saved.
			this.owner.needsReload = false;
			this.owner.noticeStep = 1;
			this.owner.saveGame();
		}
		else
		{
			this.owner.dialogHost.showOfflineError();
		}
	}

	@Override
	public void onNegative() {
		if(this.owner.dialogHost.isOnline())
		{
			if (GameUtil.isSame(this.owner.engine.packageName,
					GameUtil.text("akunososhiki.app.avoooidHero"))){
				if (GameConfig.isJapanese){
					this.owner.dialogHost.openUrl("https://forms.example/feedback-ja");
				}else{
					this.owner.dialogHost.openUrl("https://forms.example/feedback-en");
				}
			}
			if (GameUtil.isSame(this.owner.engine.packageName,
					GameUtil.text("akunososhiki.app.flyyyHero"))){
				if (GameConfig.isJapanese){
					this.owner.dialogHost.openUrl("https://forms.example/feedback-ja");
				}else{
					this.owner.dialogHost.openUrl("https://forms.example/feedback-en");
				}
			}
			if (GameUtil.isSame(this.owner.engine.packageName,
					GameUtil.text("akunososhiki.app.slashHero"))){
				if (GameConfig.isJapanese){
					this.owner.dialogHost.openUrl("https://forms.example/feedback-ja");
				}else{
					this.owner.dialogHost.openUrl("https://forms.example/feedback-en");
				}
			}
			// Runs even when none of the three package names matched, so no form opens, yet the
			// step is still set to 1 and saved.
			this.owner.needsReload = false;
			this.owner.noticeStep = 1;
			this.owner.saveGame();
		}
		else
		{
			this.owner.dialogHost.showOfflineError();
		}
	}

	@Override
	public void onNeutral() {
		this.owner.noticeStep = -2;
		this.owner.saveGame();
	}
}
