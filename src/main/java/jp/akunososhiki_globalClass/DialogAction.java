package jp.akunososhiki_globalClass;

/**
 * A dialog with a title, a message and up to three answers, shown by DataStore.showDialog. A null
 * button label means that button is not shown. Each answer calls its method on the UI thread and
 * then closes the dialog; the defaults do nothing.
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
