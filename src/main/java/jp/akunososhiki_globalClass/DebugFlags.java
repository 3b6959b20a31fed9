/*
 * A global debug switch, off by default.
 */
package jp.akunososhiki_globalClass;

/**
 * Switches of a debug build.
 */
public class DebugFlags {
	public static boolean enabled = false;
}
