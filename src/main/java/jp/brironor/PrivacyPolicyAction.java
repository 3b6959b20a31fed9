/*
 * Menu item that shows the privacy policy through the dialog host, choosing both the bracketed
 * title and the document name by language. Japanese gets privacy_policy_jp, and every other
 * language, Korean included, gets privacy_policy_en.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.MenuItem;

	class PrivacyPolicyAction
	extends MenuItem {
	final GameScreen owner;

	PrivacyPolicyAction(GameScreen owner, String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	public void onSelect() {
		this.owner.dialogHost.showDocument(
					GameUtil.text(
							GameConfig.isJapanese ?
									"【プライバシーポリシー】" : "[ Privacy Policy ]"),
 						GameUtil.concat(new Object [] {
 							"privacy_policy",
 							GameConfig.isJapanese ?
 									"_jp" : "_en"}),
					false);
	}
}
