/*
 * Declares an empty marker interface with no methods.
 */
package com.hp.mw.as;

public interface Listener {
}
