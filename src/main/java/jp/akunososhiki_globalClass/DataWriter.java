package jp.akunososhiki_globalClass;

import java.util.Arrays;

/**
 * Write handle of a save record, returned by DataStore.openWriter. Values are kept in memory until
 * DataStore.closeWriter replaces the stored record with them.
 */
public class DataWriter {
	/** Name of the record this writer replaces. */
	final String name;

	private int[] values = new int[64];
	private int count;

	DataWriter(String name) {
		this.name = name;
	}

	void add(int value) {
		if (count == values.length) {
			values = Arrays.copyOf(values, count * 2);
		}
		values[count++] = value;
	}

	int[] toArray() {
		return Arrays.copyOf(values, count);
	}
}
