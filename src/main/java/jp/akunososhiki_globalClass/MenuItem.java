/*
 * A menu entry holding a public label that can be rewritten; onSelect does nothing unless a
 * subclass overrides it.
 */
package jp.akunososhiki_globalClass;

/**
 * An entry of the menu list that DataStore.addMenuItem fills; the label may be rewritten later.
 */
public class MenuItem {
	public String label;

	public MenuItem(String label) {
		this.label = label;
	}

	public void onSelect() {
	}
}
