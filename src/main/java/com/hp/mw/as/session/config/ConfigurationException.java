package com.hp.mw.as.session.config;

import com.hp.mw.as.session.SessionManagerException;

/**
 *  Exception thrown due to a configuration problem.
 */
public class ConfigurationException
	extends SessionManagerException
{
	/**
	 * Thrown by SessionStoreInitializer and XMLConfigurator.applyConfiguration when configuration
	 * cannot be applied.
	 */
	public ConfigurationException(String msg)
	{
		super(msg);
	}
	
	public ConfigurationException()
	{
	}
}
