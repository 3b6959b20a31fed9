package jp.akunososhiki_globalClass;

/**
 * Switches of a debug build.
 */
public class DebugFlags {
	/** Debug build: extra score dialogs and fewer gates. Off in a release. */
	public static boolean enabled = false;
}
