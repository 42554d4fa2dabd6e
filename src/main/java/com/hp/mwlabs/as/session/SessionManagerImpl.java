package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.ConnectionEvent;
import com.hp.mw.as.session.ConnectionEventListener;
import com.hp.mw.as.session.LockException;
import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionManagerEvent;
import com.hp.mw.as.session.SessionManagerEventListener;
import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStore;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.config.ClientProfile;
import com.hp.mw.as.session.config.Defaults;
import com.hp.mw.as.session.config.SessionManagerConfig;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.util.ResourceManager;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.session.store.StoreController;
import com.hp.mwlabs.as.session.store.memory.MemoryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The implementation of session manager.
 *
 */
public class SessionManagerImpl implements SessionManager, SessionManagerControl {
    public static final String DEFAULT_SESSIONMGR_NAME = "$DEFAULT_SESSION_OWNER$";    // don't localize
    /**
     * Used as the bundle name for ResourceManager message lookups.
     */
    public static final String CLASS = SessionManagerImpl.class.getName();

    private Logger m_logger = LogChannelFactory.getChannel().getLogger();

    private SessionStore m_sessionStore;
    private StoreController m_storeController;
    private SessionOwner m_defaultSessionOwner;
    private String m_sessionManagerId;

    /**
     * Guarded by its own monitor; fireSessionManagerEvent copies it before calling listeners.
     */
    private ArrayList m_listeners = new ArrayList();

    private boolean m_autoRecoverOnNewConnection = false;

    private Timer m_reapTimer;
    private ArrayList m_reaperTasks = new ArrayList();

    private ArrayList m_connections = new ArrayList();
    /**
     * Maps session id to the owner that holds its lock. It is also the monitor that lockSession
     * waits on and unlockSession notifies.
     */
    private HashMap m_lockedSessions = new HashMap();

    private SessionManagerConfig m_config;

    /**
     * Counter that numbers connection names; see addConnection.
     */
    private int m_sequence = 0;

    private int m_expiredCount;
    private int m_extinctCount;

    /**
     * Default constructor.
     */
    public SessionManagerImpl() {
        // init leaves m_config and the reaper untouched, so a config set before init still
        // applies.
        init();
    }

    /** @see com.hp.mwlabs.as.session.SessionManagerControl#init */
    public synchronized void init() {
        // Reset all the data members.
        m_logger.info("resetting");

        // Field initializers have already run by the time the constructor calls this, so this only
        // matters on a reset.
        m_sequence = 0;
        m_connections = new ArrayList();
        m_listeners = new ArrayList();
        m_lockedSessions = new HashMap();
        m_sessionStore = null;
        m_sessionManagerId = null;
        m_defaultSessionOwner = null;
        m_storeController = new StoreController(this);
    }

    /**
     * @see com.hp.mwlabs.as.session.SessionManagerControl#destroy
     */
    public synchronized void destroy(boolean force) {
        try {
            stopReaper();
        } catch (Exception ex) { /* ignored */ }

        if (m_connections != null) {
            SessionManagerConnection nextConn;
            // This loop never removes entries itself; it ends only when each close() takes the
            // connection out of m_connections.
            while (m_connections.size() > 0) {
                nextConn = (SessionManagerConnection) m_connections.get(0);
                if (nextConn != null) {
                    try {
                        nextConn.close();
                    } catch (SessionManagerException smex) { /* ignored */ }
                }
            }
            m_connections = null;
        }

        if (m_sessionStore != null) {
            try {
                m_sessionStore.shutdown();
            } catch (Exception ex) { /* ignore */ }
            m_sessionStore = null;
        }

        // Listeners, locks and config are nulled, so this instance needs init and setConfig again
        // before applyConfig.
        m_sequence = 0;
        m_listeners = null;
        m_lockedSessions = null;
        m_sessionManagerId = null;
        m_config = null;
    }

    /**
     * @see com.hp.mwlabs.as.session.SessionManagerControl#setConfig
     */
    public void setConfig(SessionManagerConfig config) {
        m_logger.debug("config_set", config);
        m_config = config;
    }

    /**
     * @see com.hp.mwlabs.as.session.SessionManagerControl#getConfig
     */
    public SessionManagerConfig getConfig() {
        return m_config;
    }

    /**
     * @see com.hp.mwlabs.as.session.SessionManagerControl#applyConfig
     */
    public synchronized void applyConfig() throws SessionManagerException {

        m_logger.info("sessionmgr_init");

        // Nothing is created until a config is present; the store, id and reapers all depend on
        // it.
        if (null == m_config) {
            throw new SessionManagerException(ResourceManager.getString(CLASS, "no_config"));
        }

        // createSessionStore also hands the store to m_storeController, which happens before the
        // controller starts.
        m_sessionStore = createSessionStore();

        m_sessionManagerId = generateKey(DEFAULT_SESSIONMGR_NAME);
        m_defaultSessionOwner = new DefaultSessionOwner(getClass().getClassLoader(),
                CLASS, hashCode() + ""); // probably needs a registry for accuracy

        if (m_sessionStore != null) {
            m_sessionStore.startup(this);
        }

        m_storeController.startup(this);

        // Reapers start last, so no reap task runs before the store and controller are started.
        startReaper();
    }

    /**
     * @see com.hp.mw.as.session.SessionManager#generateKey
     */
    public String generateKey(String prefix) {

        String key;

        try {
            // Any failure is swallowed and null returned; connection names then begin with "null".
            key = m_storeController.generateKey();
        } catch (Exception ex) {
            key = null;
        }

        return key;
    }

    /**
     * @see com.hp.mw.as.session.SessionManager#isDistributed
     */
    public boolean isDistributed() {
        return false;
    }

    /**
     * Private method for creating the reaper subsystem.
     */
    private void startReaper() {
        // run the reaper
        m_reapTimer = new Timer(true); // runs as daemon

        long interval;

        interval = m_config.getExpiredReapInterval();

        // -1 disables this reaper. Any other value must be positive, or Timer.schedule throws
        // IllegalArgumentException.
        if (interval != -1) {
            TimerTask reaper = new IdleReapTask(this);
            m_logger.info("scheduling_idle_task", reaper, new Long(interval));
            // The first run comes one interval after scheduling. With 60000, runs fall at 60 s,
            // 120 s, and so on.
            m_reapTimer.schedule(reaper, interval, interval);
            m_reaperTasks.add(reaper);
        }

        interval = m_config.getExtinctReapInterval();

        if (interval != -1) {
            TimerTask reaper = new ExtinctReapTask(this);
            m_logger.info("scheduling_timeout_task", reaper, new Long(interval));
            m_reapTimer.schedule(reaper, interval, interval);
            m_reaperTasks.add(reaper);
        }
    }

    /**
     * Stop any timed events that are used to notify us of expired sessions.
     */
    protected void stopReaper() {
        m_logger.info("stop_reaper");

        // No timer means applyConfig never ran or the reaper is already stopped; calling this
        // twice is harmless.
        if (m_reapTimer == null) {
            return;
        }
        try {
            if (m_reaperTasks != null) {
                Iterator tasks = m_reaperTasks.iterator();
                TimerTask task;
                while (tasks.hasNext()) {
                    task = (TimerTask) tasks.next();
                    m_logger.info("stop_reapertask", task);
                    task.cancel();
                    // Tasks are dropped from the list once cancelled, so a later startReaper
                    // begins with an empty list.
                    tasks.remove();
                }
            }
            m_logger.info("stop_reaperinstance");
            m_reapTimer.cancel();
        } catch (Exception ex) {
            m_logger.error("unexpected_reaperexception", ex);
            ex.printStackTrace();
        }

        m_reapTimer = null;
        m_logger.info("reaper_stopped");
    }

    /**
     * @see com.hp.mw.as.session.SessionManager#getConnection(com.hp.mw.as.session.SessionOwner)
     */
    public SessionManagerConnection getConnection(SessionOwner owner)
            throws SessionManagerException {
        return getConnection(owner, null);
    }

    /**
     * @see com.hp.mw.as.session.SessionManager#getConnection
     */
    public SessionManagerConnection getConnection(SessionOwner owner, ClientProfile profile)
            throws SessionManagerException {

        if (owner == null) {
            throw new IllegalArgumentException(/*nonloc*/"SessionOwner must not be null");
        }

        // Fallback order: the config's "default" client policy, then
        // Defaults.DEFAULT_CLIENT_PROFILE.
        if (profile == null) {
            // Try the default client profile first...
            profile = getConfig().getClientPolicy(Defaults.DEFAULT_POLICY_NAME);
        }

        if (profile == null) {
            m_logger.error("no_profile");
            profile = Defaults.DEFAULT_CLIENT_PROFILE;
        }

        SessionManagerConnectionImpl conn = new SessionManagerConnectionImpl(this, owner, profile);

        // The connection is registered and named before the caller ever sees it.
        addConnection(conn);
        return conn;
    }

    /**
     * Add a session info to the store.
     *
     * @return the session info that was added.
     */
    public SessionInfo addSession(SessionInfo info) throws SessionManagerException {

        if (info == null) {
            throw new SessionManagerException(ResourceManager.formatString(CLASS,
                    "invalid_sessioninfo", info));
        }

        long now = System.currentTimeMillis();

        // The last access time is set only when the info asks for it; otherwise the caller's value
        // is kept.
        if (info.isAccessedOnCreate()) {
            info.setLastAccessTime(now);
        }

        m_storeController.addSession(info);

        return info;
    }

    /**
     * @see com.hp.mw.as.session.SessionManager#removeSession
     */
    public void removeSession(SessionOwner owner, String id, boolean throwUnknown)
            throws SessionManagerException {
        m_storeController.removeSession(owner, id, throwUnknown);
    }

    /**
     * @see SessionInfo getSession(SessionOwner, String)
     */
    public SessionInfo getSession(SessionOwner owner, String id) throws SessionManagerException {
        return m_storeController.getSession(owner, id);
    }

    /**
     * Update a session info.  The behavior of this method is dependent on the underlying
     * session store, which may or may not care if the session is already there.
     * <p/>
     * The default behavior is to add the session info to the store by replacing any session
     * info object associated with that session id.
     */
    public void updateSession(SessionOwner owner, SessionInfo info) throws SessionManagerException {
        SessionManagerException smex = null;

        if (info == null) {
            throw new IllegalArgumentException("Cannot update null session info!");
        }

        if (info.isAccessedOnUpdate()) {
            info.setLastAccessTime(System.currentTimeMillis());
        }

        // Stores without touching the lock table; acquire and release are the locking pair.
        m_storeController.updateSession(info, false);   // no acquisition semantics
    }

    /**
     * @see SessionManager#lockSession
     */
    public void lockSession(SessionOwner owner, String id, long timeout)
            throws SessionManagerException {
        if (owner == null) {
            throw new IllegalArgumentException("Session owner cannot be null");
        }
        if (id == null) {
            throw new IllegalArgumentException("Session id cannot be null");
        }

        Object prevLockOwner = null;
        boolean locked = false;
        // Timeout rules: 0 fails at once if another owner holds the lock, and -1 waits until
        // notified, with no limit. A positive value allows one timed wait; if the lock is still
        // held after it, the next pass throws.
        while (!locked) {
            synchronized (m_lockedSessions) {
                prevLockOwner = m_lockedSessions.get(id);
                if (prevLockOwner == null) {
                    // The lock is keyed by id only, so one owner may not take the same id twice. A
                    // second call by the same owner waits or throws like any other.
                    m_lockedSessions.put(id, owner);
                    locked = true;
                } else {
                    // try to wait on it.
                    try {
                        if (timeout == 0) {
                            throw new SessionManagerException(
                                    "Session already locked by " + prevLockOwner);
                        } else if (timeout == -1) {
                            // Every unlock wakes all waiters, and each loops to retry its own id.
                            m_lockedSessions.wait();
                        } else {
                            m_lockedSessions.wait(timeout);
                            timeout = 0;    // if the wait returned and it wasn't unlocked, that's it.
                        }
                    } catch (InterruptedException iex) {
                        m_logger.warn("Unexpected exception: ", iex);
                        // Interruption ends the wait with LockException; the lock is not taken.
                        throw new LockException("Lock unexpectedly aborted waiting for: " + id);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see SessionManager#unlockSession
     */
    public void unlockSession(SessionOwner owner, String id) throws SessionManagerException {
        if (owner == null) {
            throw new IllegalArgumentException("Session owner cannot be null");
        }
        if (id == null) {
            throw new IllegalArgumentException("Session id cannot be null");
        }

        synchronized (m_lockedSessions) {
            Object prevOwner = m_lockedSessions.get(id);
            // Unlocking an id that is not locked does nothing. Ownership is compared with equals,
            // not identity.
            if (prevOwner != null) {
                if (prevOwner.equals(owner)) {
                    m_lockedSessions.remove(id);
                    // All waiters wake, since they may wait for other ids.
                    m_lockedSessions.notifyAll();
                } else {
                    throw new SessionManagerException("Cannot unlock session owned by: "
                            + prevOwner);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see SessionManager#isSessionLocked
     */
    public boolean isSessionLocked(SessionOwner owner, String id) {
        boolean locked = false;
        Object obj;

        // A null id is never locked. A null owner means "locked by anyone".
        if (id != null) {
            synchronized (m_lockedSessions) {
                if (owner == null) {
                    locked = m_lockedSessions.containsKey(id);
                } else {
                    obj = m_lockedSessions.get(id);
                    if (obj != null && obj.equals(owner)) {
                        locked = true;
                    }
                }
            }
        }
        return locked;
    }

    /* (non-Javadoc)
     * @see SessionManager#acquireSession
     */
    public SessionInfo acquireSession(SessionOwner owner, String id, long timeout)
            throws SessionManagerException {
        SessionInfo info = null;

        // The lock is taken first, so the info returned is read while this owner holds it.
        lockSession(owner, id, timeout);
        info = getSession(owner, id);

        return info;
    }

    /* (non-Javadoc)
     * @see SessionManager#releaseSession
     */
    public void releaseSession(SessionOwner owner, SessionInfo info)
            throws SessionManagerException {
        // The store is updated before the unlock, so the next owner to acquire the session reads
        // the released state.
        m_storeController.updateSession(info, false); // this may be changed to follow release semantics
        unlockSession(owner, info.getId());
    }

    /**
     * @see SessionManager#expiredSessions(com.hp.mw.as.session.SessionOwner, long)
     */
    public Iterator expiredSessions(SessionOwner owner, long when)
            throws SessionManagerException {
        return m_storeController.getExpiredSessions(owner, when);
    }

    /**
     * Remove a set of sessions from the store.
     */
    public void removeSessions(SessionOwner owner, String[] ids) throws SessionManagerException {
        for (int i = 0; i < ids.length; i++) {
            // Passing false: ids not in the store are passed over without error.
            m_storeController.removeSession(owner, ids[i], false);
        }
    }

    /**
     * Does the bulk of the work of sessionIsValid methods.  This is used by the servlets due
     * to time constraints on the servlet engine being used as a JUnit target.
     */
    public boolean sessionIsValid(SessionInfo info) {
        boolean cleared = false;

        // A null info is never valid; otherwise a session is valid exactly while it has not
        // expired.
        if (info == null) {
            return false;
        }

        // now determine if the session info expired.
        if (info.hasExpired()) { // check by calculating last access plus interval
            cleared = false;
        } else {
            cleared = true;
        }

        return cleared;
    }

    /**
     * If there is an info that is stored with the id provided and it
     * has not expired, then the session is valid; otherwise, it is not.
     */
    public boolean sessionIsValid(SessionOwner owner, String id) {
        boolean isvalid = false;
        try {
            SessionInfo info = m_storeController.getSession(owner, id, true, false);
            if (info != null) {
                isvalid = sessionIsValid(info);
            }
        } catch (Exception ex) {
            isvalid = false;
            // future: log this?
        }
        return isvalid;
    }


    /* (non-Javadoc)
     * @see com.hp.mw.as.session.SessionManager#addSessionManagerEventListener(com.hp.mw.as.session.SessionManagerEventListener)
     */
    public void addSessionManagerEventListener(SessionManagerEventListener listener) {
        synchronized (m_listeners) {
            // Null and duplicate listeners are ignored, so each listener gets each event once.
            if (null != listener) {
                if (!m_listeners.contains(listener)) {
                    m_listeners.add(listener);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.hp.mw.as.session.SessionManager#removeSessionManagerEventListener(com.hp.mw.as.session.SessionManagerEventListener)
     */
    public void removeSessionManagerEventListener(SessionManagerEventListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /**
     * Fire an event to all interested listeners.
     */
    protected void fireSessionManagerEvent(SessionManagerEvent event) {
        ArrayList listeners = null;

        synchronized (m_listeners) {
            if (m_listeners.size() > 0) {
                // Listeners run on a copy outside the lock, so they may add or remove listeners
                // during dispatch. A listener that throws is logged and the rest still get the
                // event.
                listeners = (ArrayList) m_listeners.clone();
            }
        }

        if (listeners != null) {
            int size = listeners.size();
            SessionManagerEventListener listener;
            for (int i = 0; i < size; i++) {
                listener = (SessionManagerEventListener) listeners.get(i);
                try {
                    listener.sessionManagerEvent(event);
                } catch (Exception ex) {
                    m_logger.error("err_handling_event", listener, ex, event);
                }
            }
        }
    }

    /**
     * @see com.hp.mwlabs.as.session.SessionManagerImpl#reapExpiredSessions(long)
     */
    public void reapExpiredSessions() {
        reapExpiredSessions(System.currentTimeMillis());
    }

    /**
     * This method is invoked whenever a repear is triggered. The task is to iterate through
     * currently connected session owners and clean out expired sessions after notifying the
     * session owner.
     */
    public void reapExpiredSessions(long now) {

        // This method goes to all of the connections and simply returns all the
        // sessions that have expired. For each of these, it removes them and fires a
        // SessionEvent.
        Iterator sessionOwners = new SessionOwnersIterator();

        SessionOwner owner;
        while (sessionOwners.hasNext()) {
            owner = (SessionOwner) sessionOwners.next();
            if (owner != null) {
                try {
                    reapByOwner(owner, now);
                } catch (SessionManagerException ex) {
                    // A failure for one owner is logged and the remaining owners are still reaped.
                    m_logger.warn("unexpected_exception", ex, " while reaping ");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Interrogate the supplied owner for expired sessions and notify the owner
     * through the relevant callbacks.
     * <p/>
     * This method will need to lock the session, which may happen this way:
     * <p/>
     * 1. session manager lock the session
     * 2. store controller will lock any associated objects
     *
     * @param owner the session owner to reap.
     * @param now   the time at which we're checking.
     */
    public void reapByOwner(SessionOwner owner, long now) throws SessionManagerException {
        SessionEventListener sel = null;
        SessionInfo info;
        Iterator infos;

        // if the session owner can accept the notification, set it.
        if (owner instanceof SessionEventListener) {
            sel = (SessionEventListener) owner;
        }

        // iterate through the session owner's expired sessions notify them of the expiry, then
        // lock each session and remove it from the session store.  Note: this won't necessarily
        // delete any non-replicated sessions that are still with the session owner.

        infos = m_storeController.getExpiredSessions(owner, now);

        if (infos != null) {
            while (infos.hasNext()) {
                // iterate through the elements
                info = (SessionInfo) infos.next();
                if (info != null) {
                    if (sel != null) { // get safe copy of listener and notify
                        try {
                            sel.sessionIdleExpired(new SessionEvent(info));
                        } catch (Throwable t) {
                            t.printStackTrace();
                            m_logger.error("unexpected_exception", t.fillInStackTrace(),
                                    ": during expiration notification");
                        }
                    }
                    // Potential infinite loop here: what if the store.expired is designed to
                    // block until a timeout? The handler should eventually clear the condition
                    // that caused this iteration to begin or another active token would continue it.
                    if (info.isRemovedOnExpiration()) {
                        try {
                            String id = info.getId();
                            m_logger.debug("removing_the_expired_object", id);
                            m_storeController.removeSession(owner, id, true);
                        } catch (SessionStoreException ssex) {
                            m_logger.error("unexpected_exception", ssex.fillInStackTrace(),
                                    " : while removing the session");
                        }
                    }
                    // Counted for every expired info, whether or not it was removed.
                    m_expiredCount++;
                }
            }
        }

    }

    /**
     * Check all the active ids against the current store to identify the
     * extinct ones.  Extinct sessions' sessionInvalidated method is called.
     * If the session is set to be removed when extinct, then it is done so.
     */
    public void reapExtinctSessions() {

        // Since one session manager may have several session owners, we need to iterate through them.

        Iterator sessionOwners = new SessionOwnersIterator();

        SessionOwner owner;

        while (sessionOwners.hasNext()) {
            // iterate through the elements
            owner = (SessionOwner) sessionOwners.next();
            if (owner != null) {
                // Unlike reapExpiredSessions, each owner gets its own current time.
                reapExtinctSessions(owner, System.currentTimeMillis());
            }
        }
    }

    /**
     * This method gets the extinct sessions for a particular session owner.
     *
     * @param owner the owner of this session
     * @param now   the time of this reap
     */
    public void reapExtinctSessions(SessionOwner owner, long now) {

        try {

            // A store exception ends the pass for this owner only. A RuntimeException from a
            // listener is not caught here; it ends the whole pass and reaches ExtinctReapTask.
            Iterator extinctSessions = m_storeController.getExtinctSessions(owner, now);
            SessionInfo eInfo; // extinct session
            SessionEventListener sel = null;
            if (owner instanceof SessionEventListener) {
                sel = (SessionEventListener) owner;
            }

            while (extinctSessions.hasNext()) {
                // iterate through the elements
                eInfo = (SessionInfo) extinctSessions.next();
                if (eInfo != null) {
                    // For extinct sessions the removal happens before the listener is told, the
                    // reverse of the expiry path.
                    if (eInfo.isRemovedOnExtinction()) {
                        m_storeController.removeSession(owner, eInfo.getId(), true);
                    }

                    if (sel != null) {
                        sel.sessionInvalidated(new SessionEvent(eInfo));
                    }
                }
            }
        } catch (SessionStoreException ssex) {
            m_logger.error(ssex.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.hp.mw.as.session.SessionManager#connections()
     */
    public Iterator connections() {
        // Returns a snapshot, so closing connections while iterating does not disturb the caller.
        synchronized (m_connections) {
            return ((ArrayList) m_connections.clone()).iterator();
        }
    }

    /**
     * Add a connection to the collection.
     */
    void addConnection(AbstractSessionManagerConnection conn) {
        // since the (partial) creation of a session manager connection uses this method,
        // we need to set up its supporting listener and name here.
        synchronized (m_connections) {
            conn.setName(m_sessionManagerId + "." + (m_sequence++));
        }

        SessionOwner owner = conn.getSessionOwner();
        // The owner hears connectionInitialized before the connection is in the list and before
        // ConnectionAddedEvent fires.
        if (owner instanceof ConnectionEventListener) {
            ((ConnectionEventListener) owner).connectionInitialized
                    (new ConnectionEvent(conn, ConnectionEvent.EVENT_INITIALIZED));
        }

        // Add the connection to the collection.
        synchronized (m_connections) {
            m_connections.add(conn);
        }
        fireSessionManagerEvent(new ConnectionAddedEvent(this, conn));
    }

    /**
     * Remove a connection from the collection and fire the appropriate
     * event if it was present.
     *
     * @param conn       the connection to remove
     */
    void removeConnection(SessionManagerConnection conn) {
        boolean found;
        synchronized (m_connections) {
            found = m_connections.remove(conn);
            // The event fires only when the connection was present, so removing it twice fires
            // once.
            if (found) {
                fireSessionManagerEvent(new ConnectionRemovedEvent(this, conn));
            }
        }
    }

    /**
     * Close a connections and fire off any events associated with the connection being
     * closed.
     *
     * @param conn       the connection that is being closed
     */
    void destroyConnection(SessionManagerConnection conn, boolean processing) {
        // Order: unregister, mark closed, then tell the owner, so the owner never sees a closed
        // connection still listed.
        removeConnection(conn);

        SessionOwner owner = conn.getSessionOwner();

        // Mark the connection as closed
        if (conn instanceof AbstractSessionManagerConnection) {
            ((AbstractSessionManagerConnection) conn).setClosed();
        }

        // if the client wants to know when his connection is closed...
        if (owner instanceof ConnectionEventListener) {
            ((ConnectionEventListener) owner).connectionClosed
                    (new ConnectionEvent(conn, ConnectionEvent.EVENT_CLOSED));
        }
    }

    /**
     * @todo Log an exception.
     */
    private void logException(int level, Throwable t) {
        t.printStackTrace();
    }

    protected SessionStore createSessionStore() {
        SessionStore store = null;
        XMLConfigurator storeConfig = (XMLConfigurator) m_config.getSessionStoreConfig();

        if (storeConfig != null) {
            try {
                store = (SessionStore) storeConfig.createConfigurable();
            } catch (Exception ex) {
                ex.printStackTrace();
                m_logger.warn("error_creating_store", ex);
            }
        } else {
            m_logger.warn("error_creating_store", "No store configuration found.");
        }

        // This method never returns null: a missing config or a failed creation falls back to
        // MemoryStore.
        if (store == null) {
            // create the default in memory store
            m_logger.info("using_default_store", MemoryStore.class);
            store = new MemoryStore();
        }

        if (store != null) {
            m_storeController.setBackingStore(store);
        }

        return store;
    }

    /**
     * Stopgap measure to set up replication in the session manager.
     * Get an instance of a session owner for this name & id.
     */
    public SessionOwner getRegisteredSessionOwner(String name, String id) {
        return null;        // for now, clients must set theirs for this information to work.
    }

    /**
     * Given a session info (from replication, for example), try to get a registered
     * session owner for ths info.  First, lookup by name and id.
     */
    public SessionOwner getOwnerForSessionInfo(SessionInfo info) {
        // getRegisteredSessionOwner always returns null, so the result comes from the info itself.
        SessionOwner owner = null;
        SessionManagerException smex;

        owner = getRegisteredSessionOwner(info.getOwnerName(), info.getOwnerInstanceId());

        // the owner carried by the session info takes precedence
        if (info != null) {
            owner = info.getOwner();
        }

        return owner;
    }

    /* iterate through a list of sessions owners, but don't return the same one twice */
    private class SessionOwnersIterator implements Iterator {
        ArrayList _owners = new ArrayList();
        Iterator _ownerIter;

        public SessionOwnersIterator() {
            SessionOwner owner;
            synchronized (m_connections) {
                Iterator iterator = m_connections.iterator();
                while (iterator.hasNext()) {
                    owner = ((SessionManagerConnection) iterator.next()).getSessionOwner();
                    if (owner != null && !_owners.contains(owner)) {
                        _owners.add(owner);
                    }
                }
            }
            _ownerIter = _owners.iterator();
        }

        public boolean hasNext() { return _ownerIter.hasNext(); }

        public Object next() { return _ownerIter.next(); }

        /**
         * Read-only: the owner list is a private copy, so removal would not affect any connection.
         */
        public void remove() { throw new UnsupportedOperationException(); }
    }

    /**
     * No thread reads from the store directly, either it a singleton accessed in a synchronized block or it
     * has no in memory data structures (requiring all backend access related methods to be synchronized). It is
     * very possible that an expired session does not appear here because it is currently marked in use. So, expired
     * sessions must be lockable, which means they will appear here at some point in the future.
     */
    private static class IdleReapTask extends TimerTask {

        private final SessionManagerImpl manager;

        private IdleReapTask(SessionManagerImpl manager) {
            this.manager = manager;
        }

        public void run() {
            manager.m_logger.debug("reaping_expired");

            // Throwable is caught because an uncaught exception ends the Timer's thread and every
            // task on it.
            try {
                manager.reapExpiredSessions();
            } catch (Throwable t) {
                manager.m_logger.error("unexpected_exception", t.fillInStackTrace(),
                        " while scheduling the reap task");
            }
        }
    }

    private static class ExtinctReapTask extends TimerTask {
        private final SessionManagerImpl manager;

        private ExtinctReapTask(SessionManagerImpl manager) {
            this.manager = manager;
        }

        public void run() {
            manager.m_logger.debug("reaping_extinct");

            // Only Exception is caught here; an Error ends the Timer's thread and with it both
            // reapers.
            try {
                manager.reapExtinctSessions();
            } catch (Exception ex) {
                manager.m_logger.error("unexpected_exception", ex,
                        " while scheduling the extinct session reaper");
                ex.printStackTrace();
            }
        }
    }
}
