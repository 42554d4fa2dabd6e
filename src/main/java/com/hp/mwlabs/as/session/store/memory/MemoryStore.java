package com.hp.mwlabs.as.session.store.memory;

import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStore;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.SessionStoreMetaData;
import com.hp.mw.common.util.ResourceManager;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.session.KeyEncoder;
import com.hp.mwlabs.as.session.KeyGeneratorFactory;
import com.hp.mwlabs.as.session.store.KeyGenerator;
import com.hp.mwlabs.common.util.LMRUMap;
import com.hp.mwlabs.common.util.LMRUMapImpl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of a memory session store, backed by an LRU map. When the
 * size limit is exceeded, the least recently used session is removed and
 * its owner is notified of the invalidation.
 */
public class MemoryStore implements SessionStore {
    public static final long DEFAULT_SIZE_LIMIT = 10000;

    public static final String CLASS = MemoryStore.class.getName();

    public Logger m_logger = LogChannelFactory.getChannel().getLogger();

    private LMRUMapImpl m_sessions;

    private SessionManager m_manager;

    private KeyGenerator m_keyGenerator;

    private long m_sizeLimit = DEFAULT_SIZE_LIMIT;

    private long m_removeNum = 1;


    /**
     * Empty constructor.
     */
    public MemoryStore() {
        m_sessions = new LMRUMapImpl();
        m_keyGenerator = KeyGeneratorFactory.instance().getKeyGenerator();
    }

    /**
     * Starts up the given <code>SessionManager</code> instance with this
     * <code>SessionStore</code>. Any stored sessions are cleared.
     * 
     * @param sessionManager The <code>SessionManager</code> instance to be
     *   started which is communicating with this <code>SessionStore</code>.
     * @throws SessionStoreException If initialization with this
     *   <code>SessionStore</code> should fail.
     */
    public synchronized void startup(SessionManager sessionManager)
        throws SessionStoreException {
        m_manager = sessionManager;
        m_sessions.clear();
    }

    /**
     * Shuts down the <code>SessionStore</code>. Nothing needs to be done
     * for the memory store.
     */
    public synchronized void shutdown() throws SessionStoreException {
    }

    /** Modify default session limit
     *
     * @param limit the maximum number of sessions to hold in memory
     */
    public void setSizeLimit(long limit) {
        m_sizeLimit = limit;
    }

    /**
     * Returns maximum number of sessions to keep in memory.
     *
     * @return The maximum number of sessions to keep in memory.
     */
    public long getSizeLimit() {
        return m_sizeLimit;
    }

    /**
     * Base method for information access concerning the
     * <code>SessionStore</code> implementation currently being used.
     * 
     * @return An object containing the metadata.
     */
    public SessionStoreMetaData getSessionStoreMetaData() {
        SessionStoreMetaData md = new SessionStoreMetaData() {
            /**
             * @return The fully qualified class name of this
             *   <code>SessionStore</code>.
             * @see com.hp.mw.as.session.SessionStoreMetaData#getStoreName()
             */
            public String getStoreName() {
                return MemoryStore.CLASS;
            }

            /**
             * @return A short description of the current
             *   <code>SessionStore</code>.
             * @see com.hp.mw.as.session.SessionStoreMetaData#getDescription()
             */
            public String getDescription() {
                return null;
            }

            /**
             * @return <code>true</code> if this <code>SessionStore</code>
             *   provides "distributed" capability.
             * @see com.hp.mw.as.session.SessionStoreMetaData#isDistributed()
             */
            public boolean isDistributed() {
                return false;
            }

            /**
             * @return <code>true</code> if this <code>SessionStore</code>
             *   provides "fault tolerant" capability.
             * @see com.hp.mw.as.session.SessionStoreMetaData#isFaultTolerant()
             */
            public boolean isFaultTolerant() {
                return false;
            }

            /**
             * @return <code>true</code> if this <code>SessionStore</code>
             *   provides "persistent" capability.
             * @see com.hp.mw.as.session.SessionStoreMetaData#isPersistent()
             */
            public boolean isPersistent() {
                return false;
            }
        };

        return md;
    }

    /**
     * Generate a session id, unique within this application
     * that will be used as the primary key when the session is stored.
     * @return a session id, unique within this application
     */
    public String generateKey() {
        String key = null;
        try {
            key = m_keyGenerator.generateKey();
            key = KeyEncoder.encode(key);
        } catch(Exception e) {
            // ignored; whatever key was obtained so far is returned
        }
        return key;
    }

    /**
     * Changes the ownership of an existing Session identified by its Id.
     * This method does not affect current validity / expiration of the
     * affected Session.
     * @param sessionId the Session's identifier
     * @param owner the new owner of the Session
     * @return <code>true</code> if the ownership has been successfully
     *   assigned to the new owner, otherwise <code>false</code>
     * @throws SessionStoreException if the ownership could not be changed
     */
    public boolean changeOwnership(String sessionId, SessionOwner owner) throws SessionStoreException
    {
        boolean result = false;
        SessionInfo sessionInfo;
        synchronized (this) {
            sessionInfo = (SessionInfo)m_sessions.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.setOwner(owner); // reset owner, does not affect validity or expiry
                m_sessions.put(sessionId, sessionInfo); // for LRU
                result = true;
            }
        }
        return result;
    }

    /**
     * Adds a new session to the memory store.
     *
     * @param sessionInfo information about the newly created session
     * @throws com.hp.mw.as.session.SessionStoreException if a session with the same id is already stored.
     */
    public void addSession(
        SessionInfo sessionInfo
        )
        throws SessionStoreException {
        String sessionId = sessionInfo != null ? sessionInfo.getId() : null;
        if (sessionId != null) {
            if (m_sessions.containsKey(sessionId)) {
                throw new SessionStoreException(ResourceManager.getString(CLASS, "duplicate_id"));
            }
            else {
                // remove least used elements from map if maximum size reached
                if (m_sizeLimit > 0 && m_sessions.size() > m_sizeLimit) {
                    removeLeastUsed();
                }
                m_sessions.put(sessionId, sessionInfo);
            }
        }
    }

    /**
     * Removes a session and all underlying session object data
     * from the store.
     *
     * @param owner The owner of the session
     * @param sessionId The session identifier
     * @param wait <code>true</code> if a failure in acquiring a write lock
     *   should result in <code>SessionStoreException</code>,
     *   <code>false</code> otherwise.
     * @throws SessionStoreException if the owner or the session identifier
     *   is <code>null</code>
     */
    public void removeSession(
        SessionOwner owner,
        String sessionId,
        boolean wait
        )
        throws SessionStoreException {
        if (owner == null || sessionId == null) {
            throw new SessionStoreException("session_store.owner_and_id_must_not_be_null");
        }
        m_sessions.remove(sessionId);
    }

    /**
     * Retrieves a stored <code>SessionInfo</code> instance identified by
     * its id and new owner.
     *
     * @param owner The owner of the session
     * @param sessionId   The session identifier
     * @return The <code>SessionInfo</code> instance managing the
     * <code>Session</code> object with the same unique identitier,
     * otherwise <code>null</code>.
     * @throws SessionStoreException if the operation could not be performed
     *   because of internal reasons
     */
    public SessionInfo getSession(
        SessionOwner owner,
        String sessionId
        )
        throws SessionStoreException {
        return getSession(owner, sessionId, true, true);
    }

    /**
     * Retrieves a stored <code>SessionInfo</code> instance identified by
     * its id and new owner.
     *
     * @param owner The owner of the session
     * @param sessionId   The session identifier
     * @param oCheck indicates whether the owner InstanceId should be checked against the session stored
     * value
     * @param vCheck indicates whether the validity of the session should be checked (not used by this store)
     *
     * @return The <code>SessionInfo</code> instance managing the
     * <code>Session</code> object with the same unique identitier,
     * otherwise <code>null</code>.
     * @throws SessionStoreException if the operation could not be performed
     *   because of internal reasons
     */
    public SessionInfo getSession(
            SessionOwner owner,
            String sessionId,
            boolean oCheck,
            boolean vCheck
            )
            throws SessionStoreException {
        SessionInfo sessionInfo = (SessionInfo)m_sessions.get(sessionId); // get alters the position in the queue
        if (sessionInfo != null) {
            if (oCheck && !owner.getOwnerInstanceId().equals(sessionInfo.getOwnerInstanceId())) {
                sessionInfo.setOwner(owner);
            }
        }
        return sessionInfo;
    }

    /**
     * Replaces the contents of the store with that of new state of the given
     * <code>SessionInfo</code> instance.
     * 
     * @param sessionInfo <code>SessionInfo</code> instance to be replaced
     *                    in and persisted to the current store. The owner of the
     *                    session info must be set to the current session owner's id.
     * @param wait        <code>true</code> if a failure in acquiring a
     *                    write lock should result in <code>SessionStoreException</code>,
     *                    <code>false</code> otherwise.
     * @throws SessionStoreException if the <code>SessionInfo</code> could not
     *                               be updated. Typically because it has not been found.
     */
    public void updateSession(SessionInfo sessionInfo, boolean wait)
        throws SessionStoreException {
        String sessionId = sessionInfo != null ? sessionInfo.getId() : null;
        if (sessionId != null) {
            if (!(m_sessions.containsKey(sessionId))) {
                throw new SessionStoreException(
                    ResourceManager.getString(CLASS, "no_session_found"));
            }
            else {
                // replace with new one
                m_sessions.put(sessionId, sessionInfo);
            }
        }
    }

    /**
     * Adds several new sessions from an array to the store. The
     * transaction is not guaranteed to be atomic.
     *
     * @param sessionInfos information about the newly created session
     * @throws com.hp.mw.as.session.SessionStoreException
     *
     */
    public void addSessions(SessionInfo[] sessionInfos)
        throws SessionStoreException {
        for (int i = 0; i < sessionInfos.length; i++) {
            try{
                addSession(sessionInfos[i]);
            } catch (Exception e) {
                throw new SessionStoreException(" batch add failed at " + i + "th transaction");
            }
        }
    }

    /**
     * Removes a number of sessions and all underlying session object data
     * from the store. The operation is not guaranteed to be atomic.
     *
     * @param owner The owner of the session
     * @param sessionIds The session identifiers
     * @param wait <code>true</code> if a failure in acquiring a write lock
     *   should result in <code>SessionStoreException</code>,
     *   <code>false</code> otherwise.
     * @throws SessionStoreException if one of the sessions could not be removed
     */
    public void removeSessions(SessionOwner owner, String[] sessionIds, boolean wait)
        throws SessionStoreException {
        for (int i = 0; i < sessionIds.length; i++) {
            try{
                removeSession(owner, sessionIds[i], wait);
            } catch (Exception e) {
                throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
            }

        }
    }

    /**
     * Replaces the contents of the store with that of new states of
     * the given <code>SessionInfo</code> instances. The transaction is
     * not guaranteed to be atomic.
     *
     * @param sessionInfos instances of <code>SessionInfo</code> to be
     *   replaced in and persisted to the current store. The owner of the
     *   session info must be set to the current session owner's id.
     * @param wait <code>true</code> if a failure in acquiring a
     *   write lock should result in <code>SessionStoreException</code>,
     *   <code>false</code> otherwise.
     * @throws SessionStoreException if the <code>SessionInfo</code> could not
     *   be updated. Typically because it has not been found.
     */
    public void updateSessions(SessionInfo[] sessionInfos, boolean wait)
        throws SessionStoreException {
        for (int i = 0; i < sessionInfos.length; i++) {
            try{
                updateSession(sessionInfos[i], wait);
            } catch (Exception e) {
                throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
            }

        }
    }


    /**
     * Retrieves the stored <code>SessionInfo</code> instances identified by
     * their id and new owner. If the instance is not found, then the
     * appropriate instance in return array will be <code>null</code>.

     * @param sessionOwner The new owner of the session
     * @param sessionIds   The session identifiers
     * @param oCheck indicates whether the owner InstanceId should be checked against the session stored
     * @param vCheck indicates whether the validity of the session should be checked (not used by this store)
     *
     * @return The <code>SessionInfo</code> instance managing the
     * <code>Session</code> object with the same unique identitier,
     * otherwise <code>null</code>.
     * @throws SessionStoreException if the operation could not be performed
     *   because of internal reasons
     */
    public SessionInfo[] getSessions(
        SessionOwner sessionOwner,
        String[] sessionIds,
        boolean oCheck,
        boolean vCheck
        )
        throws SessionStoreException {
        SessionInfo[] sessionInfos = new SessionInfo[sessionIds.length];
        for (int i = 0; i < sessionIds.length; i++) {
            try {
                sessionInfos[i] = getSession(sessionOwner, sessionIds[i], oCheck, vCheck);
            } catch (Exception e) {
                throw new SessionStoreException(" batch remove failed at " + i + "th transaction");
            }
        }
        return sessionInfos;
    }

    /**
     * Gets all the sessions belonging to this session owner which
     * have expired.
     *
     * @param owner  the owner of the expired sessions
     *
     * @return iterator of expired sessions belonging to this owner's instance
     * @param afterAcqTime the valid range in terms of last lock acq time (not used by this store)
     * @throws SessionStoreException if the operation is not supported, because of internal reasons
     */
    public Iterator getExpiredSessions(SessionOwner owner, long afterAcqTime) throws SessionStoreException {
        int size = m_sessions.size();
        ArrayList expired = new ArrayList(size);
        LMRUMap.Entry entry = m_sessions.getLruEntry(); // gets LRU
        if (entry != null) {
            try {
                for (int i=0; i<size; i++) {
                    if (entry != null) {
                        SessionInfo info = (SessionInfo)entry.getValue();
                        if (info != null && info.getOwnerInstanceId().equals(owner.getOwnerInstanceId())) {
                            if (info.hasExpired()) {
                                expired.add(info);
                            }
                        }
                        entry = m_sessions.getNextLruEntry(entry);
                    }
                }
            }
            catch (Exception ignore) {
            }
        }
        return expired.iterator();
    }

    /**
     * Gets all the sessions which are in extinction state,
     * belonging to this particular owner's instance
     *
     * @param owner the Session Owner object
     * @param afterAcqTime the valid range in terms of last lock acq time (not used by this store)
     *
     * @return an iterator over session info objects
     * @throws SessionStoreException if an error occurs
     */
    public Iterator getExtinctSessions(SessionOwner owner, long afterAcqTime) throws SessionStoreException {
        int size = m_sessions.size();
        ArrayList extinct = new ArrayList(size);
        LMRUMap.Entry entry = m_sessions.getLruEntry(); // gets LRU
        if (entry != null) {
            try {
                for (int i=0; i<size; i++) {
                    if (entry != null) {
                        SessionInfo info = (SessionInfo)entry.getValue();
                        if (info != null) {
                            if (info.getOwnerInstanceId().equals(owner.getOwnerInstanceId())) {
                                if (info.isExtinct()) {
                                    extinct.add(info);
                                }
                            }
                            entry = m_sessions.getNextLruEntry(entry);
                        }
                    }
                }
            }
            catch (Exception ignore) {
            }
        }
        return extinct.iterator();
    }

    private void removeLeastUsed() {
        for (int i=0; i<m_removeNum; i++) {
            LMRUMap.Entry entry = m_sessions.removeLruEntry(); // removes & returns LRU
            if (entry != null) {
                SessionInfo info = (SessionInfo)entry.getValue();
                if (info != null) {
                    SessionOwner owner = info.getOwner();
                    // TODO check validity / bound first ?
                    if (owner instanceof SessionEventListener) {
                        SessionEventListener listener = (SessionEventListener)owner;
                        try {
                            String id = info.getId();
                            listener.sessionInvalidated(new SessionEvent(info));
                            m_logger.info("session_invalidated", id);
                        }
                        catch (Throwable t) {
                            m_logger.error("invalidation_exception", t);
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void setRemoveNum() {
        if (m_sizeLimit > 2 && m_sizeLimit % 2 == 0) {
            m_removeNum = m_sizeLimit / 2;
        }
        else {
            m_removeNum = (m_sizeLimit + 1) / 2;
        }
    }
}
