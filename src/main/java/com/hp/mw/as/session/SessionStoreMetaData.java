/*
 * Describes a store by name and description and reports whether it is distributed, fault tolerant
 * and persistent.
 */
package com.hp.mw.as.session;

public interface SessionStoreMetaData
{
	String getStoreName();

	String getDescription();

	boolean isDistributed();

	boolean isFaultTolerant();

	boolean isPersistent();
}
