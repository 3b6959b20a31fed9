/*
 * Describes a dialog's title, message and up to three button labels. DataStore.showDialog calls
 * onPositive, onNeutral or onNegative when that button is pressed. The callbacks do nothing, so a
 * subclass overrides the ones it needs.
 */
package jp.akunososhiki_globalClass;

/**
 * A dialog shown by DataStore.showDialog; a null button label leaves that button out.
 */
public class DialogAction {
	public final String title;
	public final String message;
	public final String positive;
	public final String neutral;
	public final String negative;

	public DialogAction(String title, String message, String positive, String neutral, String negative) {
		this.title = title;
		this.message = message;
		this.positive = positive;
		this.neutral = neutral;
		this.negative = negative;
	}

	public void onPositive() {
	}

	public void onNeutral() {
	}

	public void onNegative() {
	}
}
