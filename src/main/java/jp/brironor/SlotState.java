/*
 * Holds four parallel arrays of three slots each, sharing one index. The loop is bounded by the
 * length of slotIds, so all four arrays must stay the same size.
 */
package jp.brironor;

import jp.akunososhiki_globalClass.GameUtil;

	public class SlotState {
	final GameScreen owner;
	public int[] slotIds;
	public int[] slotFlags;
	public int[] slotCounts;
	public long[] slotTimes;

	SlotState(GameScreen owner) {
		this.owner = owner;
		this.slotIds = new int[3];
		this.slotFlags = new int[3];
		this.slotCounts = new int[3];
		this.slotTimes = new long[3];
		for(int i = 0; i < GameUtil.length(this.slotIds); i++)
		{
			this.slotTimes[i] = 0L;
			this.slotCounts[i] = 0;
			this.slotFlags[i] = 0;
			this.slotIds[i] = 0;
		}
	}
}
