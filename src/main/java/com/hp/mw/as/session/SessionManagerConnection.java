/*
 * Per-owner view of the session service: it builds ids and SessionInfo records, adds them, then
 * reads, acquires and releases, locks, searches by Properties, updates and invalidates sessions,
 * and is finally closed. Every method except getName, getSessionOwner and the create methods
 * declares SessionManagerException, so building a record never fails that way and stays separate
 * from storing it through addSession.
 */
package com.hp.mw.as.session;

import java.util.Iterator;
import java.util.Properties;

public interface SessionManagerConnection
{
	public static final String PROPERTY_STATE = "session.state";

	public static final String PROPERTY_ID = "session.id";

	public String getName();

	public SessionOwner getSessionOwner();

	public String createSessionId();

	public SessionInfo createSessionInfo(Object obj);
	public SessionInfo createSessionInfo(String id, Object obj);

	/**
	 * Takes the same arguments as the five-argument addSession, so a caller can build the record
	 * first and add it later with addSession(SessionInfo).
	 */
	public SessionInfo createSessionInfo(String id, Object obj, long created, long idle, double weight);


	public SessionInfo addSession(SessionInfo session)
		throws SessionManagerException;

	public SessionInfo addSession(Object obj)
		throws SessionManagerException;

	public SessionInfo addSession(String id, Object obj)
		throws SessionManagerException;

	public SessionInfo addSession(String id, Object obj, long created, long idle, double weight)
		throws SessionManagerException;


	public SessionInfo getSession(SessionInfo id)
		throws SessionManagerException;

	public SessionInfo getSession(String id)
		throws SessionManagerException;

	public SessionInfo getSessionInfo(String id)
		throws SessionManagerException;

	public SessionInfo getSessionInfo(SessionInfo session)
		throws SessionManagerException;

	public SessionInfo acquireSession(String id)
		throws SessionManagerException;

	public SessionInfo acquireSession(String id, long timeout)
		throws SessionManagerException;

	public void releaseSession(SessionInfo session)
		throws SessionManagerException;

	public void releaseSession(String id, Object content)
		throws SessionManagerException;

	public void lockSession(String id)
		throws SessionManagerException;

	public void unlockSession(String id)
		throws SessionManagerException;

	public boolean isSessionLocked(String id)
		throws SessionManagerException;

	public SessionInfo findSession(Properties p)
		throws SessionManagerException;

	public SessionInfo findSessionInfo(Properties p)
		throws SessionManagerException;

	/**
	 * Returns a raw Iterator, so callers cast each element.
	 */
	public Iterator expiredSessions()
		throws SessionManagerException;

	public void updateSession(SessionInfo session, Object sessionObject)
		throws SessionManagerException;

	public void updateSessionInfo(SessionInfo session)
		throws SessionManagerException;

	public void invalidateSession(String id)
		throws SessionManagerException;

	public void invalidateSession(SessionInfo si)
		throws SessionManagerException;

	/**
	 * Array forms of invalidateSession, for batches given either as records or as ids.
	 */
	public void	invalidateSessions(SessionInfo[] si)
		throws SessionManagerException;

	public void	invalidateSessions(String[] ids)
		throws SessionManagerException;

	public void close()
		throws SessionManagerException;
}
