package jp.akunososhiki_globalClass;

/**
 * Stand-in for the ad networks: no banner or interstitial; the rewarded ad is always ready and
 * counts as watched at once, its reward going to the listener. It keeps the state the game sets.
 * Sharing is not an ad: canShare is true, because a share goes out through an Intent
 * (DataStore.openSupport).
 */
public class AdManager {
	/** Receives the reward of a watched rewarded ad. */
	public interface Listener {
		void onReward();
	}

	public Listener listener;
	/** Banner slot positions {x, y} in logical units from the view's top-left corner. */
	public float[][] positions = new float[8][2];
	/** Ads were removed by purchase. */
	public boolean removed;
	/** Ads use the wide (landscape) format. */
	public boolean wide;
	/** Returns to the title counted for the interstitial frequency. */
	public int shows;

	/** Places banner slot `slot`. */
	public void setPosition(int slot, float x, float y) {
		this.positions[slot][0] = x;
		this.positions[slot][1] = y;
	}

	/** Prepares banner slot `slot`. */
	public void initSlot(int slot, int n) {
	}

	public void hideBanner() {
	}

	/** The banner is visible. */
	public boolean isShown() {
		return false;
	}

	/** Ads work at all. */
	public boolean isAvailable() {
		return false;
	}

	/** The ad buttons of the result screen can be hit. */
	public boolean isReady() {
		return false;
	}

	/** A rewarded ad is loaded. */
	public boolean isRewardReady() {
		return true;
	}

	public void showReward() {
		if (this.listener != null) {
			this.listener.onReward();
		}
	}

	/** Counts a return to the title. */
	public void countShow() {
		this.shows++;
	}

	/** An interstitial is due. */
	public boolean isDue() {
		return false;
	}

	/** No interstitial now. */
	public boolean isSuppressed() {
		return true;
	}

	public void showAd() {
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setWide(boolean wide) {
		this.wide = wide;
	}

	/** The SNS share overlay can be offered. */
	public boolean canShare() {
		return true;
	}

	/** Index + 1 of the ad button whose rect {x, y, w, h} among the first count is hit; 0 for none. */
	public int hitTest(float[][] rects, int count) {
		return 0;
	}
}
