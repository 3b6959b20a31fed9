package jp.brironor;

import android.app.AlertDialog;

import jp.akunososhiki_globalClass.GameConfig;

	/**
	 * The dialog is built inside run(). Android requires dialogs to be created on the UI thread,
	 * so this must be posted there.
	 */
	class NetworkErrorDialog
	implements Runnable {
	final GameScreen owner;

	NetworkErrorDialog(GameScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String s;
		String s2;
		if(GameConfig.isJapanese)
		{
			s = "通信エラー";
			s2 = "商品の読み込みに失敗しました";
		}
		else
		{
			s = "Network Error";
			s2 = "Failed to load the goods.";
		}
		// Not cancelable, so OK is the only way out and always runs the reset.
		new AlertDialog.Builder(this.owner.config.activity).setTitle(s).setMessage(s2).setCancelable(false).setPositiveButton("OK", new RetryClickListener(this)).create().show();
	}
}
