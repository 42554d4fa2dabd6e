/*
 * Holds session manager settings in memory: reaper intervals, size and count limits, global age,
 * copy method, store class names and a table of client profiles keyed by name. The constructor
 * calls resetConfiguration, so a new object starts with the values from Defaults. Setters then
 * overwrite fields one at a time without checks. toString prints every field for diagnostics.
 */
package com.hp.mw.as.session.config;

import java.util.HashMap;
import java.util.Iterator;

public class DefaultSessionManagerConfig
	implements SessionManagerConfig
{
	protected long m_expiredReaperInterval;

	protected long m_extinctReaperInterval;
	
	protected long m_maxSessionSize;
	
	protected long m_maxAggregateSessionSize;
	
	protected long m_maxSessionCount;
	
	protected long m_globalMaxSessionAge;
	
	protected String m_sessionCopyMethod;
	
	/**
	 * A raw map from profile name to ClientProfile, so the getters cast entries back on the way
	 * out.
	 */
	protected HashMap m_clientPolicies = new HashMap();
	
	/**
	 * resetConfiguration does not touch these two names, so they start as null and keep their
	 * values across a reset.
	 */
	protected String m_sessionStoreClass;
	protected String m_sessionStoreConfigClass;
	
	
	public DefaultSessionManagerConfig()
	{
		resetConfiguration();
	}
	
	
	public void resetConfiguration()
	{
		// Clearing the map means a reset also drops every client policy added so far.
		m_clientPolicies.clear();
		
		m_expiredReaperInterval = Defaults.DEFAULT_EXPIREDREAPINTERVAL;
		m_extinctReaperInterval = Defaults.DEFAULT_EXTINCTREAPINTERVAL;
		
		// The size, count and age limits all start at -1, which Defaults uses for unlimited.
		m_maxSessionSize = Defaults.DEFAULT_MAXSESSIONSIZE;
		m_maxAggregateSessionSize = Defaults.DEFAULT_MAXAGGSIZE;
		
		m_maxSessionCount = Defaults.DEFAULT_MAXSESSIONCOUNT;
		m_globalMaxSessionAge = Defaults.DEFAULT_GLOBALMAXSESSIONAGE;
		
		m_sessionCopyMethod = Defaults.DEFAULT_SESSION_COPYMETHOD;
	}
	

	public String getSessionStoreClass()
	{
		return m_sessionStoreClass;
	}
	
	public void setSessionStoreClass(String className)
	{
		m_sessionStoreClass = className;
	}

	public String getSessionStoreConfigClass()
	{
		return m_sessionStoreConfigClass;
	}
	
	public void setSessionStoreConfigClass(String className)
	{
		m_sessionStoreConfigClass = className;
	}
	
	
	public long getExpiredReapInterval()
	{
		return m_expiredReaperInterval;
	}
	
	public void setExpiredReapInterval(long interval)
	{
		m_expiredReaperInterval = interval;
	}
	
	public long getExtinctReapInterval()
	{
		return m_extinctReaperInterval;
	}
	
	public void setExtinctReapInterval(long interval)
	{
		m_extinctReaperInterval = interval;
	}
	
	public long getMaxSessionSize()
	{
		return m_maxSessionSize;
	}
	
	public void setMaxSessionSize(long size)
	{
		m_maxSessionSize = size;
	}
	
	public long getMaxAggregateSessionSize()
	{
		return m_maxAggregateSessionSize;
	}
	
	public void setMaxAggregateSessionSize(long size)
	{
		m_maxAggregateSessionSize = size;
	}
	
	public long getMaxSessionCount()
	{
		return m_maxSessionCount;
	}
	
	public void setMaxSessionCount(long count)
	{
		m_maxSessionCount = count;
	}
	
	public long getGlobalMaxSessionAge()
	{
		return m_globalMaxSessionAge;
	}
	
	public void setGlobalMaxSessionAge(long ageMillis)
	{
		m_globalMaxSessionAge = ageMillis;
	}

	public String getSessionCopyMethod()
	{
		return m_sessionCopyMethod;
	}
	
	public void setSessionCopyMethod(String type)
	{
		m_sessionCopyMethod = type;
	}
	
	public void addClientPolicy(ClientProfile policy)
	{
		// The key is getName(), so a second profile with the same name replaces the first. A null
		// policy throws NullPointerException here.
		m_clientPolicies.put(policy.getName(), policy);
	}
	
	public ClientProfile removeClientPolicy(String policyName)
	{
		// Returns the removed profile, or null when no profile had that name.
		return (ClientProfile)m_clientPolicies.remove(policyName);
	}
	
	public ClientProfile getClientPolicy(String policyName)
	{
		return (ClientProfile)m_clientPolicies.get(policyName);
	}
	
	public Iterator clientPolicyNames()
	{
		// These iterators are live views of the map. Changing the policies while iterating makes
		// the next step throw ConcurrentModificationException, unless the change goes through the
		// iterator's own remove.
		return m_clientPolicies.keySet().iterator();
	}
	
	public Iterator clientPolicies()
	{
		return m_clientPolicies.values().iterator();
	}
	
	public Object getSessionStoreConfig()
	{
		// Returns null whatever m_sessionStoreConfigClass holds.
		return null;
	}
	
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		
		// Uses the platform line separator so that each setting prints on its own line.
		String newline = System.getProperty("line.separator");
		
		s.append("expired reap interval : ").append(m_expiredReaperInterval).append(newline);
		s.append("extinct reap interval : ").append(m_extinctReaperInterval).append(newline);
		s.append("max session size      : ").append(m_maxSessionSize).append(newline);
		s.append("max agg session size  : ").append(m_maxAggregateSessionSize).append(newline);
		s.append("max session count     : ").append(m_maxSessionCount).append(newline);
		s.append("global max session age: ").append(m_globalMaxSessionAge).append(newline);
		s.append("session copy method   : ").append(m_sessionCopyMethod).append(newline);
		
		s.append("session store class   : ").append(m_sessionStoreClass).append(newline);
		s.append("store config class    : ").append(m_sessionStoreConfigClass).append(newline);
		
		// Prints the profiles through the collection's toString, which calls each profile's own
		// toString.
		s.append("client policies       : ").append(m_clientPolicies.values()).append(newline);
		
		return s.toString();
	}
}
