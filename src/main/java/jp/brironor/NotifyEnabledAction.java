package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.DialogAction;
import jp.akunososhiki_globalClass.MenuItem;

	/**
	 * Confirms enabling from the menu. owner.owner is the GameScreen, and the label is written on
	 * item, not on owner.
	 */
	class NotifyEnabledAction
	extends DialogAction {
	final NotifyConfirmAction owner;
	private final MenuItem item;

	NotifyEnabledAction(
			NotifyConfirmAction owner,
			String title,
			String message,
			String positive,
			String neutral,
			String negative,
			MenuItem item) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onPositive() {
		this.owner.owner.effectPlayer.setEnabled(true);
		this.item.label = GameUtil.concat(new Object [] {
				" ",
				this.owner.owner.notificationTitle,
				"：【\uFF2F\uFF2E】"});
	}
}
