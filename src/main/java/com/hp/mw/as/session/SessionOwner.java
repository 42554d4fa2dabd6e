/*
 * Identifies a session owner by name and instance id and exposes a ClassLoader for it.
 */
package com.hp.mw.as.session;

public interface SessionOwner
{
	String getOwnerName();
	String getOwnerInstanceId();
	ClassLoader getOwnerClassLoader();
}
