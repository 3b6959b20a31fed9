package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.DialogAction;
import jp.akunososhiki_globalClass.MenuItem;

	/**
	 * Confirms enabling from the menu. owner.owner is the GameScreen, and the label is written on
	 * listener, not on owner.
	 */
	class NotifyEnabledAction
	extends DialogAction {
	final NotifyConfirmAction owner;
	private final MenuItem listener;

	NotifyEnabledAction(
			NotifyConfirmAction owner,
			String s,
			String s1,
			String s2,
			String s3,
			String s4,
			MenuItem item) {
		super(s, s1, s2, s3, s4);
		this.owner = owner;
		this.listener = item;
	}

	@Override
	public void onPositive() {
		this.owner.owner.effectPlayer.setEnabled(true);
		this.listener.label = GameUtil.concat(new Object [] {
				" ",
				this.owner.owner.notificationTitle,
				"：【\uFF2F\uFF2E】"});
	}
}
