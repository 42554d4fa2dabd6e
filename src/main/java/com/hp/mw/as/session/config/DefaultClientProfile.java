/*
 * Holds one named client profile. Its name, default lifetime, idle limit and weight live in fields
 * here, while the boolean notify, access and remove flags come from the inherited SessionFlags.
 */
package com.hp.mw.as.session.config;

import com.hp.mw.as.session.SessionFlags;

/**
 *  The default implementation for the ClientProfile.
 */
public class DefaultClientProfile
	extends SessionFlags
	implements ClientProfile
{
	private String m_name;
	
	private SessionFlags m_flags;
	
	private double m_defaultSessionWeight;
	private long m_defaultSessionMaxIdle;
	private long m_defaultSessionLifetime;

	
	public DefaultClientProfile()
	{
		// nothing
	}
	
	/**
	 * Defaults builds its shared default profile through this constructor; the weight is not set
	 * here, so it stays 0.0.
	 */
	public DefaultClientProfile(String name, long defaultSessionLifetime, long defaultSessionMaxIdle, boolean accessOnCreate, boolean accessOnRead, boolean suppressNotifications)
	{
		setName(name);
		setAccessSessionOnCreate(accessOnCreate);
		setAccessSessionOnRead(accessOnRead);
		setSuppressNotificationsOnLockedSessions(suppressNotifications);
		setDefaultSessionLifetime(defaultSessionLifetime);
		setDefaultSessionMaxIdle(defaultSessionMaxIdle);
	}
	
	
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}
	
	public long getDefaultSessionMaxIdle()
	{
		return m_defaultSessionMaxIdle;
	}
	
	public void setDefaultSessionMaxIdle(long idle)
	{
		m_defaultSessionMaxIdle = idle;
	}

	public long getDefaultSessionLifetime()
	{
		return m_defaultSessionLifetime;
	}
	
	/**
	 * Constants.TIME_UNLIMITED (-1) marks an unlimited lifetime, and no range check is done here.
	 */
	public void setDefaultSessionLifetime(long lifetime)
	{
		m_defaultSessionLifetime = lifetime;
	}

	public double getDefaultSessionWeight()
	{
		return m_defaultSessionWeight;
	}
	
	public void setDefaultSessionWeight(double weight)
	{
		m_defaultSessionWeight = weight;
	}
}
