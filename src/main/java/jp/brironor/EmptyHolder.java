/*
 * Declares a public class with no members; its instances carry no state.
 */
package jp.brironor;

public class EmptyHolder {
}
