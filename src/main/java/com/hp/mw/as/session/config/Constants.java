/*
 * Holds the XML tag names and accepted option strings for the session manager's settings, plus the
 * value that marks an unlimited time. As interface fields they are implicitly public, static and
 * final, so any class can read them by name or by implementing the interface.
 */
package com.hp.mw.as.session.config;

/**
 *  Holds some constant definitions.
 */
public interface Constants {

	// notation:
	//
	// ELEMENT_<name> refers to element name in xml
	// OPTION_<name> refers to an acceptable string value in xml
	
	String ELEMENT_SESSIONMANAGERSERVICE = "SessionManagerService";
	String ELEMENT_SESSIONMANAGER = "session-manager";
	String ELEMENT_SESSIONSTORE = "session-store";
	
	/**
	 * Tags for the two reaper intervals, one for expired sessions and one for extinct sessions.
	 */
	String ELEMENT_EXPIRED_REAPERINTERVAL = "expired-reaper-interval";
	String ELEMENT_EXTINCT_REAPERINTERVAL = "extinct-reaper-interval";

	String ELEMENT_MAXSESSIONSIZE = "max-session-size";
	String ELEMENT_MAXAGGREGATESIZE = "max-aggregate-session-size";

	/**
	 * The tag this names limits sessions that cannot be stored, not all sessions.
	 */
	String ELEMENT_MAXSESSIONCOUNT = "max-unstorable-session-count";
	String ELEMENT_MAXSESSIONAGE = "global-max-session-age";

	String ELEMENT_SESSIONCOPYMETHOD = "session-copy-method";
	
	String ELEMENT_POLICYPARENT = "policies";
	String ELEMENT_CLIENTPOLICY = "client-policy";

	String ELEMENT_SESSIONPOLICY = "session-policy";
	String ELEMENT_NOTIFYEXPIRE = "notify-on-expire";
	String ELEMENT_NOTIFYEXTINCT = "notify-on-extinction";
	String ELEMENT_NOTIFYINVALID = "notify-on-invalidation";
	String ELEMENT_SUPPRESSNOTIFICATION = "suppress-notifications-on-locked-sessions";
	String ELEMENT_GETFINDSEXPIRED = "find-expired-sessions";
	String ELEMENT_DEFAULTSESSIONIDLE = "default-session-max-idle";
	String ELEMENT_DEFAULTSESSIONLIFETIME = "default-session-lifetime";
	String ELEMENT_ACCESSONCREATE = "access-session-on-create";
	String ELEMENT_ACCESSONREAD = "access-session-on-read";
	String ELEMENT_ACCESSONUPDATE = "access-session-on-update";
	
	String ELEMENT_REMOVEONEXPIRE = "remove-session-on-expiration";
	String ELEMENT_REMOVEONEXTINCT = "remove-session-on-extinction";
	
	
	String OPTION_UNLIMITED = "unlimited";
	/**
	 * These three strings are the accepted values for the session-copy-method element; Defaults
	 * uses OPTION_SERIALIZE as its copy method.
	 */
	String OPTION_SERIALIZE = "serialize";
	String OPTION_REFERENCE = "reference";
	String OPTION_CLONE = "clone";
	
	// time value used to represent unlimited idle time, lifetime
	long TIME_UNLIMITED = -1;
}
