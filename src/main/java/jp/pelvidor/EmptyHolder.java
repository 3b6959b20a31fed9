package jp.pelvidor;

/**
 * Declares no members; it carries nothing beyond the type itself.
 */
public class EmptyHolder {
}
