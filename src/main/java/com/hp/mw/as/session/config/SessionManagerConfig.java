package com.hp.mw.as.session.config;

import java.util.Iterator;

/**
 *  Interface definition for a configuration for the
 *  BasicSessionManager class.
 */
public interface SessionManagerConfig
{
	// set/get reap interval for expired sessions
	
	public long getExpiredReapInterval();

	public void setExpiredReapInterval(long interval);
	

	// set/get reap interval for extinct sessions
	
	public long getExtinctReapInterval();
	
	public void setExtinctReapInterval(long interval);
	

	// set/get maximum single session size limit

	public long getMaxSessionSize();

	/**
	 * Sizes and counts use -1, the Defaults value, to mean unlimited.
	 */
	public void setMaxSessionSize(long size);
	

	// set/get maximum aggregate session size limit

	public long getMaxAggregateSessionSize();

	public void setMaxAggregateSessionSize(long size);
	
	
	// set/get maximum count of sessions that cannot be stored
		
	public long getMaxSessionCount();

	public void setMaxSessionCount(long count);
	
	// set/get maximum age of session stored regardless of idle time
		
	public long getGlobalMaxSessionAge();

	/**
	 * Defaults to -1, meaning unlimited.
	 */
	public void setGlobalMaxSessionAge(long ageMillis);
	
	
	// add/remove/get a client policy
	
	public ClientProfile getClientPolicy(String policyName);

	/**
	 * Policies are keyed by ClientProfile.getName(). In DefaultSessionManagerConfig, adding under
	 * an existing name replaces that entry.
	 */
	public void addClientPolicy(ClientProfile policy);
	
	public ClientProfile removeClientPolicy(String policyName);
	
	// get iterator over all policy names
	
	public Iterator clientPolicyNames();
	
	// get iterator over all policies
	
	public Iterator clientPolicies();
	
	// method to determine how the session is copied
	// value can be 'serialize', 'clone' or 'reference'
	
	public String getSessionCopyMethod();
	
	/**
	 * Expected values are the Constants options serialize, clone and reference;
	 * DefaultSessionManagerConfig stores any string without checking it.
	 */
	public void setSessionCopyMethod(String type);
	
	
	public String getSessionStoreClass();
	
	/**
	 * DefaultSessionManagerConfig returns null here.
	 */
	public Object getSessionStoreConfig();
}
