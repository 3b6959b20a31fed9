package jp.pelvidor;

import jp.akunososhiki_globalClass.MenuItem;

	/**
	 * No onSelect override, so selecting it runs only MenuItem's default.
	 */
	class EmptyMenuAction
	extends MenuItem {
	final GameScene owner;

	EmptyMenuAction(GameScene owner, String s) {
		super(s);
		this.owner = owner;
	}
}
