/*
 * Collects the ints of one record in order for DataStore.closeWriter; add grows the backing array
 * as needed, and toArray trims a copy to the written count.
 */
package jp.akunososhiki_globalClass;

import java.util.Arrays;

/**
 * A save record being written, opened by DataStore.openWriter and stored by DataStore.closeWriter.
 */
public class DataWriter {
	final String name;

	private int[] values = new int[64];
	private int count;

	DataWriter(String name) {
		this.name = name;
	}

	void add(int value) {
		if (count == values.length) {
			// Doubles when full, so the 65th value grows the array from 64 to 128.
			values = Arrays.copyOf(values, count * 2);
		}
		values[count++] = value;
	}

	int[] toArray() {
		return Arrays.copyOf(values, count);
	}
}
