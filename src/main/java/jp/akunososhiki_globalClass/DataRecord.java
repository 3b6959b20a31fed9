/*
 * Holds the decoded int values of one save record plus a read cursor that DataStore.readNumber
 * advances.
 */
package jp.akunososhiki_globalClass;

/**
 * A save record opened by DataStore.openReader, read in write order by DataStore.readNumber.
 */
public class DataRecord {
	/** The record failed its checksum or is cut short. */
	public final boolean isCorrupt;
	final int[] values;
	/**
	 * Index of the next value to return; closeReader moves it to the end.
	 */
	int position;

	DataRecord(int[] values, boolean isCorrupt) {
		this.values = values;
		this.isCorrupt = isCorrupt;
	}
}
