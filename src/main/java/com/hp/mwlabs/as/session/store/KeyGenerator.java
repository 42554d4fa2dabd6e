/*
 * Produces new String keys, reporting failure as SessionStoreException.
 */
package com.hp.mwlabs.as.session.store;

import com.hp.mw.as.session.SessionStoreException;

public interface KeyGenerator
	{
	public String generateKey() throws SessionStoreException;
	}
