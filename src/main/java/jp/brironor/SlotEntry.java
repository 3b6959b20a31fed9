/*
 * Named entry with an index and level; its only constructor always marks it active.
 */
package jp.brironor;

public class SlotEntry {
	public String name = "";
	int index = -1;
	public int level;
	public boolean active;
	
	public SlotEntry(String name, int index, int level) {
		this.name = name;
		this.index = index;
		this.level = level;
		this.active = true;
	}
}
