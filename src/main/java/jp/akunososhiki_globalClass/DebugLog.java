package jp.akunososhiki_globalClass;

/**
 * Debug output, printed to standard output (the log on a device).
 */
public class DebugLog {
	/** Prints the values separated by spaces. */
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

	/** Prints an analytics event by name. */
	public static void event(String name) {
		System.out.println("event: " + name);
	}
}
