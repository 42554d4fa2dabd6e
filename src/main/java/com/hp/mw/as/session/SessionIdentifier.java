/*
 * Serializable session id that reports whether a given owner owns it and gives its text form
 * through toString.
 */
package com.hp.mw.as.session;

import java.io.Serializable;

public interface SessionIdentifier
	extends Serializable
{
	boolean isOwnedBy( SessionOwner owner);
	String toString();
}
