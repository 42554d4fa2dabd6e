/*
 * Backing storage for sessions, started with the SessionManager it serves and shut down
 * afterwards. The single-session add, remove, get and update calls each have an array form for
 * batches. Reads take an owner and id, and expired or extinct sessions are listed per owner
 * against a time the caller provides.
 */
package com.hp.mw.as.session;

import java.util.Iterator;

public interface SessionStore
{
	SessionStoreMetaData getSessionStoreMetaData();

	void startup(SessionManager manager)
		throws SessionStoreException;

	void shutdown()
		throws SessionStoreException;

	String generateKey();

	boolean changeOwnership(String id, SessionOwner owner)
		throws SessionStoreException;

	void addSession(SessionInfo info)
		throws SessionStoreException;

	void removeSession(SessionOwner owner, String id, boolean expire)
		throws SessionStoreException;



	SessionInfo getSession(SessionOwner owner, String id)
		throws SessionStoreException;

	/**
	 * Unlike the two-argument form, this one can also remove the entry or return a copy, as the
	 * flags ask.
	 */
	SessionInfo getSession(SessionOwner owner, String id, boolean remove, boolean clone)
		throws SessionStoreException;

	void updateSession(SessionInfo info, boolean sessionIdle)
		throws SessionStoreException;

	/**
	 * The caller supplies now, so it fixes the time against which expiry is judged.
	 */
	Iterator getExpiredSessions(SessionOwner owner, long now)
		throws SessionStoreException;

	Iterator getExtinctSessions(SessionOwner owner, long now)
		throws SessionStoreException;

	void addSessions(SessionInfo[] infoa)
		throws SessionStoreException;

	void removeSessions(SessionOwner owner, String[] ida, boolean expire)
		throws SessionStoreException;

	void updateSessions(SessionInfo[] infoa, boolean idleUpdate)
		throws SessionStoreException;

	SessionInfo[] getSessions(SessionOwner owner, String[] ida, boolean remove, boolean clone)
		throws SessionStoreException;


}
