/*
 * Two constants, REPLACE and REMOVE, with no behaviour of their own.
 */
package co.ixleza.sdk;

public enum MergeStrategy {
    REPLACE,
    REMOVE
}
