/*
 * Runnable that builds and shows a non-cancelable alert on the config activity, with Japanese or
 * English text. Its OK button passes this object to a RetryClickListener, which reaches the screen
 * through it.
 */
package jp.brironor;

import android.app.AlertDialog;

import jp.akunososhiki_globalClass.GameConfig;

	class NetworkErrorDialog
	implements Runnable {
	final GameScreen owner;

	NetworkErrorDialog(GameScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String title;
		String message;
		if(GameConfig.isJapanese)
		{
			title = "通信エラー";
			message = "商品の読み込みに失敗しました";
		}
		else
		{
			title = "Network Error";
			message = "Failed to load the goods.";
		}
		new AlertDialog.Builder(this.owner.config.activity).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new RetryClickListener(this)).create().show();
	}
}
