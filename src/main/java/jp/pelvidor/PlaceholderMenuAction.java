package jp.pelvidor;

import jp.akunososhiki_globalClass.MenuItem;

	/**
	 * No onSelect override, so selecting it runs only MenuItem's default.
	 */
	class PlaceholderMenuAction
	extends MenuItem {
	final GameScene owner;

	PlaceholderMenuAction(GameScene owner, String s) {
		super(s);
		this.owner = owner;
	}
}
