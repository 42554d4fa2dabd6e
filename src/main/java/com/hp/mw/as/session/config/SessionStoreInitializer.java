package com.hp.mw.as.session.config;

import com.hp.mw.as.session.SessionStore;

import org.w3c.dom.Element;

/**
 *  Interface definition for a class that can configure a SessionStore.
 *  SessionStore implementations that need configuration from an XML
 *  source should implement this class to configure themselves
 *  properly.
 */
public interface SessionStoreInitializer
{
	/**
	 * config is the XML element describing the store. ConfigurationException is thrown when that
	 * element cannot be applied to store.
	 */
	public void initialize(Element config, SessionStore store)
		throws ConfigurationException;
}
