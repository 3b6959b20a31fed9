package jp.akunososhiki_globalClass;

/**
 * One entry of the menu list that DataStore.showDialog(null, null) opens and addMenuItem fills.
 * The label is read each time the list is drawn, so it may be rewritten after the entry is made.
 */
public class MenuItem {
	/** The text shown for this entry. */
	public String label;

	public MenuItem(String label) {
		this.label = label;
	}

	/**
	 * Called on the UI thread when the entry is picked; the menu closes afterwards. The default
	 * does nothing.
	 */
	public void onSelect() {
	}
}
