/*
 * Menu item that toggles the effect player's enabled state. When it is disabled, the item fills
 * the screen's dialog message and two button labels in Japanese, Korean or English, then shows a
 * confirmation whose positive answer enables it and rewrites this label. When it is enabled, the
 * item disables it at once and writes the OFF label without asking. So turning on needs
 * confirmation, while turning off does not.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.MenuItem;

	class NotifyConfirmAction
	extends MenuItem {
	final GameScreen owner;

	NotifyConfirmAction(GameScreen owner, String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	public void onSelect() {
		if(!this.owner.effectPlayer.isEnabled())
		{
			// Japanese is checked before Korean, so a config with both flags set gets Japanese;
			// anything else falls to English.
			if(GameConfig.isJapanese)
			{
				this.owner.dialogMessage =
						GameUtil.text("このゲームのお得な情報を"
								+ "お知らせします\n\n"
								+ "＊画面上部のステータスバーにのみ\n"
								+ "通知されますので\n"
								+ "安心してお使いいただけます");
				this.owner.dialogButton1 = GameUtil.text("お知らせする");
				this.owner.badLabel = GameUtil.text("キャンセル");
			}
			else if(GameConfig.isKorean)
			{
				this.owner.dialogMessage =
						GameUtil.text("게임의 팁 정보를 알려드립니다\n\n"
								+ "＊화면 상부 스테이터스 바에만 통지되므로\n"
								+ "안심하고 사용해 주세요");
				this.owner.dialogButton1 = GameUtil.text("알린다");
				this.owner.badLabel = GameUtil.text("취소");
			}
			else
			{
				this.owner.dialogMessage =
						GameUtil.text("Notify this game information.\n\n"
								+ "＊The notification only appears\n"
								+ "on the status bar\non top of the screen.");
				this.owner.dialogButton1 = GameUtil.text("NOTIFY");
				this.owner.badLabel = GameUtil.text("CANCEL");
			}
			// This item is passed as both owner and item, so confirming rewrites this item's
			// label. NotifyEnabledAction overrides only onPositive.
			this.owner.dialogHost.showDialog(
					new NotifyEnabledAction(
							this,
							this.owner.notificationTitle,
							this.owner.dialogMessage,
							this.owner.dialogButton1,
							this.owner.badLabel,
							null,
							this));
		}
		else
		{
			this.owner.effectPlayer.setEnabled(false);
			// The label becomes " " + notificationTitle + suffix, the same format
			// NotifyEnabledAction writes when switching on.
			this.label = GameUtil.concat(new Object []{" ",
					this.owner.notificationTitle, "：【\uFF2F\uFF26\uFF26】"});
		}
	}
}
