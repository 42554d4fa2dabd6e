package com.hp.mw.as.session.config;

/**
 *  Abstract definition for a ClientProfile. Custom implementations
 *  that construct a ClientProfile (which is itself extended from the
 *  SessionFlags class) may implement this interface; however, one
 *  should implement a configurable class that then uses this profile
 *  to initialize the configured ClientPolicy for the session manager.
 */
public interface ClientProfile
{
	/**
	 * The name is the key under which DefaultSessionManagerConfig stores a profile, so a second
	 * profile with the same name replaces the first.
	 */
	public String getName();
	
	/**
	 * Times are in milliseconds, as in Defaults, and Constants.TIME_UNLIMITED (-1) stands for no
	 * limit.
	 */
	public long getDefaultSessionMaxIdle();

	public long getDefaultSessionLifetime();

	public double getDefaultSessionWeight();

	public boolean isNotifyOnExpire();

	public boolean isNotifyOnExtinction();

	public boolean isNotifyOnInvalidation();

	public boolean isSuppressNotificationsOnLockedSessions();

	public boolean isGetFindsExpiredSessions();

	public boolean isAccessSessionOnCreate();

	public boolean isAccessSessionOnUpdate();

	public boolean isAccessSessionOnRead();

	public boolean isRemoveSessionOnExpiration();

	public boolean isRemoveSessionOnExtinction();
	
	public int getMask();
}
