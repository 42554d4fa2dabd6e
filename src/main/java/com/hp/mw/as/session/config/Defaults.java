package com.hp.mw.as.session.config;

/**
 *  Default settings.
 */
public interface Defaults
{
	String DEFAULT_POLICY_NAME = "default";

	// default idle time for a session is 5 minutes
	long DEFAULT_SESSSIONIDLE = 5 * 60 * 1000;

	// default life time for a client session is 30 minutes
	long DEFAULT_CLIENTSESSIONLIFETIME = 30 * 1000 * 60;

	// default check time for expired sessions is 1 minute
	long DEFAULT_EXPIREDREAPINTERVAL = 1 * 60 * 1000;
	
	// default time for extinct sessions to be left in store	
	long DEFAULT_EXTINCTREAPINTERVAL = 120 * 60 * 1000;

	// default max session size is set to "unlimited"
	long DEFAULT_MAXSESSIONSIZE = -1;
	
	// default max aggregate session size is set to "unlimited"
	long DEFAULT_MAXAGGSIZE = -1;
	
	// default max session count is set to "unlimited"
	long DEFAULT_MAXSESSIONCOUNT = -1;
	
	// default global max session age is set to "unlimited"
	long DEFAULT_GLOBALMAXSESSIONAGE = -1;
	
	// default method for copying session attributes
	String DEFAULT_SESSION_COPYMETHOD = Constants.OPTION_SERIALIZE;
	
	
	/**
	 * The default profile name and the default policy name are the same string.
	 */
	String DEFAULT_CLIENT_PROFILE_NAME = DEFAULT_POLICY_NAME;
	
	/**
	 * A single shared instance with a 1,800,000 ms (30 min) lifetime and a 300,000 ms (5 min) idle
	 * time, with access on create and read and notifications suppressed on locked sessions. It is
	 * a DefaultClientProfile, so a caller that casts it and uses the setters changes it for every
	 * user.
	 */
	ClientProfile DEFAULT_CLIENT_PROFILE = new DefaultClientProfile(DEFAULT_CLIENT_PROFILE_NAME, DEFAULT_CLIENTSESSIONLIFETIME, DEFAULT_SESSSIONIDLE, true, true, true);
}
