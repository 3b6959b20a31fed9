/*
 * Keeps ad state and answers the game's ad queries with fixed values. No banner or interstitial
 * ever shows, and the result-screen buttons never hit. A requested reward is granted at once
 * through the listener. Only the slot positions, the removed and wide switches and the show count
 * are stored.
 */
package jp.akunososhiki_globalClass;

/**
 * Stand-in for the ad networks: no banner or interstitial; the rewarded ad is always ready and
 * counts as watched at once, its reward going to the listener.
 */
public class AdManager {
	public interface Listener {
		void onReward();
	}

	public Listener listener;
	/** Banner slot positions {x, y} in logical units from the view's top-left corner. */
	public float[][] positions = new float[8][2];
	public boolean removed;
	/** Ads use the wide (landscape) format. */
	public boolean wide;
	/** Returns to the title counted for the interstitial frequency. */
	public int shows;

	/**
	 * slot must be 0 to 7, the length of positions; any other slot throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPosition(int slot, float x, float y) {
		this.positions[slot][0] = x;
		this.positions[slot][1] = y;
	}

	public void initSlot(int slot, int n) {
	}

	public void hideBanner() {
	}

	public boolean isShown() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	/** The ad buttons of the result screen can be hit. */
	public boolean isReady() {
		return false;
	}

	public boolean isRewardReady() {
		return true;
	}

	/**
	 * The reward is paid synchronously on the caller's thread; with no listener set it is dropped.
	 */
	public void showReward() {
		if (this.listener != null) {
			this.listener.onReward();
		}
	}

	public void countShow() {
		this.shows++;
	}

	public boolean isDue() {
		return false;
	}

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

	public boolean canShare() {
		return true;
	}

	/** Index + 1 of the ad button whose rect {x, y, w, h} among the first count is hit; 0 for none. */
	public int hitTest(float[][] rects, int count) {
		return 0;
	}
}
