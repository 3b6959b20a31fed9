package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.DialogAction;

	/**
	 * Same enabling flow as NotifyOnListener, but it acts on a GameScreen directly and does not set
	 * the event flags afterwards.
	 */
	class NotifyTextAction
	extends DialogAction {
	final GameScreen owner;

	NotifyTextAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// The texts assigned between this line and showMessage are what the notice displays.
		this.owner.effectPlayer.setEnabled(true);
		if(GameConfig.isJapanese)
		{
			this.owner.dialogTitle = GameUtil.text("＊お知らせ機能が\uFF2F\uFF2E"
					+ "になりました＊");
			this.owner.dialogMessage = GameUtil.text("お知らせ機能は\n"
					+ "タイトルの＜メニューボタン＞で\n"
					+ "いつでも\uFF2F\uFF2E/\uFF2F\uFF26\uFF26できます");
		}
		else if(GameConfig.isKorean)
		{
			this.owner.dialogTitle = GameUtil.text("＊알림 기능이 ON 되었습니다＊");
			this.owner.dialogMessage = GameUtil.text("알림 기능은 타이틀 <메뉴 버튼>에서\n"
					+ "언제든지 ON/OFF 가능합니다");
		}
		else{
			this.owner.dialogTitle = GameUtil.text("＊Notification is ON now.＊");
			this.owner.dialogMessage = GameUtil.text("Notification can be turned ON/OFF"
					+ "\nfrom \uff1c"
					+ "Menu Button"
					+ "\uff1e");
		}
		this.owner.dialogHost.showMessage(this.owner.dialogTitle, this.owner.dialogMessage);
	}
}
