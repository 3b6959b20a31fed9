package jp.akunososhiki_globalClass;

/**
 * Read handle of a save record, returned by DataStore.openReader. The values come back in the
 * order they were written, through DataStore.readNumber.
 */
public class DataRecord {
	/** True when the stored record failed its checksum or is cut short; known at open. */
	public final boolean isCorrupt;

	/** The values that could be read, in write order. */
	final int[] values;

	/** Index of the next value readNumber returns. */
	int position;

	DataRecord(int[] values, boolean isCorrupt) {
		this.values = values;
		this.isCorrupt = isCorrupt;
	}
}
