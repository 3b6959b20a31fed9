/*
 * Joins its arguments with single spaces and prints them as one line; a null prints as null.
 */
package jp.akunososhiki_globalClass;

/**
 * Debug output, printed to standard output.
 */
public class DebugLog {
	public static void log(Object... values) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				line.append(' ');
			}
			line.append(values[i]);
		}
		System.out.println(line);
	}

	public static void event(String name) {
		System.out.println("event: " + name);
	}
}
