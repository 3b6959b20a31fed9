/*
 * Menu item that keeps its label and screen and overrides no behavior.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.MenuItem;

	class PlaceholderMenuAction
	extends MenuItem {
	final GameScreen owner;

	PlaceholderMenuAction(GameScreen owner, String label) {
		super(label);
		this.owner = owner;
	}
}
