/*
 * Implements the shared SessionStore logic on top of five storage primitives that subclasses
 * supply: write or read a session's info record, write or read its raw byte payload, and delete a
 * session. Adds and updates write the info record first and the bytes second while holding a
 * per-identifier lock. If the bytes write fails, they try to undo the info write. Reads fetch the
 * info record, may rewrite it to record a new owner instance or access time, then attach the
 * stored bytes. Each batch method loops over its single-item counterpart and stops at the first
 * failure, leaving earlier items applied.
 */
package com.hp.mwlabs.as.session.store;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStore;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.SessionStoreMetaData;
import com.hp.mwlabs.common.util.ReaderWriterLock;

import java.util.Iterator;

public abstract class AbstractSessionStore implements SessionStore
	{
	protected KeyGenerator m_generator;
	/**
	 * Keyed lock shared with subclasses through beginMutex and endMutex; it is held across the
	 * info-then-bytes writes for one identifier.
	 */
	private ReaderWriterLock m_rwLock = new ReaderWriterLock();

	// abstract methods
	protected abstract SessionInfo storeSessionInfo(String theIdentifier, SessionInfo theInfo, boolean theFlush)
			throws SessionStoreException;

	/**
	 * Called only after storeSessionInfo for the same identifier, and only when the session object
	 * is a byte array; add passes flush false, update passes true.
	 */
	protected abstract void storeSessionBytes(String theIdentifier, byte[] theBytes, boolean theFlush)
			throws SessionStoreException;

	/**
	 * A null result means no session exists: getSession then returns null, updateSession throws
	 * session_not_found and changeOwnership returns false.
	 */
	protected abstract SessionInfo retrieveSessionInfo(String theIdentifier) throws SessionStoreException;

	protected abstract byte[] retrieveSessionBytes(String theIdentifier) throws SessionStoreException;

	/**
	 * Also used by addSession as a rollback, with the owner and id taken from the record that
	 * storeSessionInfo returned.
	 */
	protected abstract void deleteSession(SessionOwner theOwningSession, String theIdentifer)
			throws SessionStoreException;

	// concrete common methods
	public void addSession(SessionInfo theSession) throws SessionStoreException
		{
		if (theSession == null)
			{
			throw new IllegalArgumentException("sessionstore.null.session");
			}

		String key = theSession.getId();

		// The key comes from the session itself, so a null id fails in the two-argument overload
		// with a SessionStoreException.
		addSession(key, theSession);
		}

	public void addSession(String theIdentifier, SessionInfo theSession) throws SessionStoreException
		{
		if (theIdentifier == null)
			{
			throw new SessionStoreException("session id cannot be null");
			}

		byte[] sessionBytes = null;
		boolean persistSessionBytes = false;

		Object reference = theSession.getSessionObject();

		SessionInfo persistedInfo = null;

		// A null session object is allowed and stores only the info record; any other non-byte[]
		// object is rejected before the lock is taken, so nothing is written.
		if (reference != null)
			{
			if (reference instanceof byte[])
				{
				sessionBytes = (byte[]) reference;
				persistSessionBytes = true;
				}
			else
				{
				// only raw bytes can be stored
				throw new SessionStoreException("invalid storage type: " + reference);
				}
			}

		beginMutex(theIdentifier);

		try
			{
			// persistedInfo stays null if this call throws, so the catch deletes only when the
			// info write returned a non-null record and the bytes write then failed.
			persistedInfo = storeSessionInfo(theIdentifier, theSession, false);

			if (persistSessionBytes)
				{
				storeSessionBytes(theIdentifier, sessionBytes, false);
				}
			}
		catch (SessionStoreException sje)
			{
			// one failed, so delete the other
			if (persistedInfo != null)
				{
				SessionOwner owner = persistedInfo.getOwner();
				deleteSession(owner, persistedInfo.getId());
				}
			throw sje;
			}
		finally
			{
			endMutex(theIdentifier);
			}
		}

	public void addSessions(SessionInfo[] theSessions) throws SessionStoreException
		{
		// A failure at index i leaves sessions 0 to i-1 stored, and the cause is replaced by a
		// message carrying only the index; a null entry at index 2 gives "batch add failed at 2th
		// transaction".
		for (int i = 0; i < theSessions.length; ++i)
			{
			try
				{
				addSession(theSessions[i]);
				}
			catch (Exception e)
				{
				throw new SessionStoreException(" batch add failed at " + i + "th transaction");
				}
			}
		}

	public void removeSession(SessionOwner theOwningSession, String theIdentifer, boolean theFlush)
			throws SessionStoreException
		{
		// No lock is taken here, and theFlush is not forwarded because deleteSession has no flush
		// argument.
		if (theOwningSession != null && theIdentifer != null)
			{
			deleteSession(theOwningSession, theIdentifer);
			}
		else
			{
			throw new SessionStoreException("session_store.owner_and_id_must_not_be_null"); //$NON-NLS-1$
			}
		}

	public void removeSessions(SessionOwner theOwningSession, String[] theIdentifers, boolean theFlush)
			throws SessionStoreException
		{
		for (int i = 0; i < theIdentifers.length; ++i)
			{
			try
				{
				removeSession(theOwningSession, theIdentifers[i], theFlush);
				}
			catch (Exception e)
				{
				throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
				}
			}
		}

	public SessionInfo getSession(SessionOwner theOwningSession, String theIdentifer) throws SessionStoreException
		{
		// Defaults to updating the owner and loading the byte payload.
		return getSession(theOwningSession, theIdentifer, true, true);
		}

	public SessionInfo getSession(SessionOwner theOwningSession, String theIdentifer, boolean theUpdatwOwnerFlag,
			boolean theRetrieveBytes) throws SessionStoreException
		{
		if (theOwningSession == null)
			{
			throw new IllegalArgumentException("session_store.owner_and_id_must_not_be_null"); //$NON-NLS-1$
			}

		if (theIdentifer == null)
			{
			throw new IllegalArgumentException("session_store.owner_and_id_must_not_be_null"); //$NON-NLS-1$
			}

		// The read, the owner and time changes, and any rewrite below all happen without
		// beginMutex.
		SessionInfo info = retrieveSessionInfo(theIdentifer);
		boolean needsUpdate = false;

		if (info != null)
			{
			// The in-memory owner is always replaced. For example, with a stored instance "A", a
			// caller from "B" sets needsUpdate and a caller from "A" does not.
			if (theUpdatwOwnerFlag)
				{
				String instanceId = info.getOwnerInstanceId();

				info.setOwner(theOwningSession);

				// only persist the owner change when the instance differs
				if (!theOwningSession.getOwnerInstanceId().equals(instanceId))
					needsUpdate = true;
				}

			if (info.isAccessedOnRead())
				{
				// assign current system time to last access time
				info.setLastAccessTime(System.currentTimeMillis());
				needsUpdate = true;
				}

			// At most one write with flush true, even when both the owner and the access time
			// changed.
			if (needsUpdate)
				storeSessionInfo(theIdentifer, info, true);

			// Bytes are fetched after the info write so the returned object carries them; with the
			// flag false the session object is left as read.
			if (theRetrieveBytes)
				{
				byte[] bytes = retrieveSessionBytes(theIdentifer);
				info.setSessionObject(bytes);
				}
			}

		return info;
		}

	public SessionInfo[] getSessions(SessionOwner theOwningSession, String[] theIdentifers, boolean theUpdateOwnerFlag,
			boolean theRetrieveBytes) throws SessionStoreException
		{
		// Results are index-aligned with the identifiers, and an unknown id leaves null at its
		// index.
		SessionInfo[] toReturn = new SessionInfo[theIdentifers.length];

		for (int i = 0; i < theIdentifers.length; ++i)
			{
			try
				{
				toReturn[i] = getSession(theOwningSession, theIdentifers[i], theUpdateOwnerFlag, theRetrieveBytes);
				}
			catch (Exception e)
				{
				throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
				}
			}

		return toReturn;
		}

	public void updateSession(SessionInfo theSession, boolean theFlush) throws SessionStoreException
		{
		if (theSession == null)
			{
			throw new IllegalArgumentException("sessionstore.null_sessioninfo"); //$NON-NLS-1$
			}

		byte[] sessionBytes = null;

		Object reference = theSession.getSessionObject();

		// Unlike addSession, a null or non-byte[] session object is not an error here: the bytes
		// argument becomes null and only the info record is rewritten.
		if (reference instanceof byte[])
			{
			sessionBytes = (byte[]) reference;
			}
		String key = theSession.getId();
		updateSession(key, theSession, sessionBytes, theFlush);
		}

	public void updateSession(String theIdentifier, SessionInfo theSession, byte[] theSessionObject, boolean theFlush)
			throws SessionStoreException
		{
		SessionInfo previousState;
		if (theIdentifier == null)
			{
			throw new SessionStoreException("sessionstore.session_info_invalid");
			}

		// The existence and ownership checks run before the lock is taken.
		SessionInfo info = retrieveSessionInfo(theIdentifier);
		if (info != null)
			{
			// Only the owner instance id must match; a differing owner name just prints a warning
			// to stderr.
			if (!info.getOwnerInstanceId().equals(theSession.getOwnerInstanceId()))
				{
				throw new SessionStoreException("sessionstore.ownership_exception"); //$NON-NLS-1$
				}

			if (!info.getOwnerName().equals(theSession.getOwnerName()))
				{
				// allow change if instance id is same
				System.err.println("sessionstore.warning.sessionowner_instance_changed"); //$NON-NLS-1$
				}

			previousState = null;

			beginMutex(theIdentifier);

			try
				{
				// The new access time is set on the caller's object, so the caller sees it after
				// the call.
				if (theSession.isAccessedOnUpdate())
					theSession.setLastAccessTime(System.currentTimeMillis());

				// Both writes flush, and theFlush is not consulted. The returned record is kept as
				// previousState and written back if the bytes write throws.
				previousState = storeSessionInfo(theIdentifier, theSession, true);
				if (theSessionObject != null)
					{
					storeSessionBytes(theIdentifier, theSessionObject, true);
					}
				}
			catch (SessionStoreException sje)
				{
				if (previousState != null)
					storeSessionInfo(theIdentifier, previousState, true);
				throw sje;
				}
			finally
				{
				endMutex(theIdentifier);
				}
			}
		else
			{
			throw new SessionStoreException("sessionstore.session_not_found");
			}
		}

	public void updateSessions(SessionInfo[] theSessions, boolean theFlush) throws SessionStoreException
		{
		for (int i = 0; i < theSessions.length; ++i)
			{
			try
				{
				updateSession(theSessions[i], theFlush);
				}
			catch (Exception e)
				{
				throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
				}
			}
		}

	public boolean changeOwnership(String theId, SessionOwner theNewOwner) throws SessionStoreException
		{
		boolean success = false;

		// Read outside the lock; an unknown id returns false with nothing written.
		SessionInfo info = retrieveSessionInfo(theId);

		if (info == null)
			return false;

		// update access time
		info.setLastAccessTime(System.currentTimeMillis());

		beginMutex(theId);

		try
			{
			SessionOwner oldOwner = info.getOwner();

			// When the owner is already equal, nothing is stored.
			if (oldOwner != null && oldOwner.equals(theNewOwner))
				{
				// owner is already assigned
				success = true;
				}
			else
				{
				info.setOwner(theNewOwner);
				info.setLastAccessTime(System.currentTimeMillis());
				storeSessionInfo(theId, info, true);
				}
			}
		finally
			{
			endMutex(theId);
			}

		return success;
		}

	protected void beginMutex(Object theKey)
		{
		// Every caller pairs this with endMutex in a finally block, so the key's lock is released
		// even when a store call throws.
		m_rwLock.acquire(theKey, -1);
		}

	protected void endMutex(Object theKey)
		{
		m_rwLock.release(theKey);
		}

	/**
	 * Expiry queries, key generation, lifecycle and metadata are left entirely to subclasses.
	 */
	public abstract Iterator getExtinctSessions(SessionOwner theOwningSession, long delta) throws SessionStoreException;

	public abstract Iterator getExpiredSessions(SessionOwner theOwningSession, long delta) throws SessionStoreException;

	public abstract String generateKey();

	public abstract void shutdown() throws SessionStoreException;

	public abstract void startup(SessionManager theSessionManager) throws SessionStoreException;

	public abstract SessionStoreMetaData getSessionStoreMetaData();
	}
