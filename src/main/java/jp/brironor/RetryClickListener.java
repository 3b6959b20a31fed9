package jp.brironor;

import android.content.DialogInterface;

	/**
	 * Resets the purchase and scroll state after a failed goods load.
	 */
	class RetryClickListener
	implements DialogInterface.OnClickListener {
	final NetworkErrorDialog owner;

	RetryClickListener(NetworkErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.phase = 1;
		this.owner.owner.shopNotice = 0;
		this.owner.owner.frame = 0;
		GameScreen.frameCounter = 0;
		// This must run before progressHandle is set to -1, because it passes the current value.
		this.owner.owner.dialogHost.hideProgress(this.owner.owner.progressHandle);
		this.owner.owner.progressHandle = -1;
		GameScreen.touchConsumed = true;
		this.owner.owner.engine.shopOpen = false;
		this.owner.owner.adManager.hideBanner();
	}
}
