/*
 * Answers the notification prompt opened from a ChanceEndDialog and reaches the scene through
 * owner.scene. The positive answer writes a localized title and the on/off hint into the scene's
 * dialog fields, enables the effect player and shows both. The negative answer writes only the
 * hint and shows it with a null title, leaving the effect player as it was.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * Handles the answers to the notification prompt. Both answers show a notice and then set the
	 * scene's notificationShown and notificationPending flags.
	 */
	class NotifyOnListener
	extends DialogAction {
	final ChanceEndDialog owner;

	NotifyOnListener(ChanceEndDialog owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		if(GameConfig.isJapanese)
		{
			this.owner.scene.dialogTitle = GameUtil.text("＊お知らせ機能が\uFF2F\uFF2E"
					+ "になりました＊");
			this.owner.scene.dialogMessage = GameUtil.text("お知らせ機能は\n"
					+ "タイトルの＜メニューボタン＞で\n"
					+ "いつでも\uFF2F\uFF2E/\uFF2F\uFF26\uFF26できます");
		}
		else if(GameConfig.isKorean)
		{
			this.owner.scene.dialogTitle = GameUtil.text("＊알림 기능이 ON 되었습니다＊");
			this.owner.scene.dialogMessage = GameUtil.text("알림 기능은 타이틀 <메뉴 버튼>에서\n"
					+ "언제든지 ON/OFF 가능합니다");
		}
		else{
			this.owner.scene.dialogTitle = GameUtil.text("＊Notification is ON now.＊");
			this.owner.scene.dialogMessage = GameUtil.text("Notification can be turned ON/OFF"
					+ "\nfrom \uff1c"
					+ "Menu Button"
					+ "\uff1e");
			
		}
		this.owner.scene.effectPlayer.setEnabled(true);
		this.owner.scene.dialogHost.showMessage(
				this.owner.scene.dialogTitle,
				this.owner.scene.dialogMessage);
		// Both flags end true whichever answer is given, so they cannot tell later code whether
		// the user accepted; only the effect player's state differs.
		this.owner.scene.notificationShown = true;
		this.owner.scene.notificationPending = true;
	}

	@Override
	public void onNegative() {
		if(GameConfig.isJapanese)
		{
			// Same hint text per language as the message onPositive writes, so both answers show
			// the same on/off instructions.
			this.owner.scene.dialogMessage = GameUtil.text("お知らせ機能は\n"
					+ "タイトルの＜メニューボタン＞で\n"
					+ "いつでも\uFF2F\uFF2E/\uFF2F\uFF26\uFF26できます");
		}
		else if(GameConfig.isKorean)
		{
			this.owner.scene.dialogMessage = GameUtil.text("알림 기능은 타이틀 <메뉴 버튼>에서\n"
					+ "언제든지 ON/OFF 가능합니다");
		}
		else{
			this.owner.scene.dialogMessage = GameUtil.text("Notification can be turned ON/OFF"
					+ "\nfrom \uff1c"
					+ "Menu Button"
					+ "\uff1e");
		}
		// The null title makes this notice message-only, unlike the titled notice of the positive
		// answer.
		this.owner.scene.dialogHost.showMessage(
				null,
				this.owner.scene.dialogMessage);
		this.owner.scene.notificationShown = true;
		this.owner.scene.notificationPending = true;
	}
}
