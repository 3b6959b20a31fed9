package jp.pelvidor;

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
	public void onClick(DialogInterface dialoginterface, int i) {
		this.owner.owner.endState = 1;
		this.owner.owner.purchaseStep = 0;
		this.owner.owner.scrollOffset = 0;
		this.owner.owner.dragY = 0;
		// This must run before bestScore is set to -1, because it passes the current value.
		this.owner.owner.dataStore.releaseItem(this.owner.owner.bestScore);
		this.owner.owner.bestScore = -1;
		this.owner.owner.helper.touchEnabled = true;
		this.owner.owner.helper.purchasing = false;
		this.owner.owner.adManager.setBannerVisible(false);
	}
}
