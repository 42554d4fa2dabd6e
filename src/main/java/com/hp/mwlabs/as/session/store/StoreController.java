/*
 * Sits in front of an in-memory MemoryStore and an optional backing SessionStore, and presents
 * both as one SessionStore. Writes pick a copy of the session by the configured copy mode; in the
 * default serialization mode the session object is turned into bytes before it reaches the backing
 * store, and it stays in memory if that fails. Reads, removals and ownership changes look in
 * memory first and only then in the backing store, and sessions read from the backing store go
 * through resolveActivation to rebuild their objects with the owner's class loader. Owners that
 * are SessionEventListeners are told when a session is passivated to or activated from a store.
 * setBackingStore and startup must run before use so that the backing store and the config values
 * take effect.
 */
package com.hp.mwlabs.as.session.store;

import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionSerializationFilterProvider;
import com.hp.mw.as.session.SessionStore;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.SessionStoreMetaData;
import com.hp.mw.as.session.config.Constants;
import com.hp.mw.as.session.config.SessionManagerConfig;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.session.KeyEncoder;
import com.hp.mwlabs.as.session.KeyGeneratorFactory;
import com.hp.mwlabs.as.session.SessionManagerImpl;
import com.hp.mwlabs.as.session.store.memory.MemoryStore;
import com.hp.mwlabs.common.io.AdaptableObjectInputStreamWithLoader;
import com.hp.mwlabs.common.io.AdaptableObjectOutputStream;
import com.hp.mwlabs.common.io.ObjectInputStreamAdapter;
import com.hp.mwlabs.common.io.ObjectInputStreamWithLoader;
import com.hp.mwlabs.common.io.ObjectOutputStreamAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A store that directly stores sessions in memory as well as maintains a 
 * reference to a backing store. If a backing store has not been set
 * it stores the sessions only in memory.
 * Note : uses a reference to the underlying manager to resolve session owners.
 */
public class StoreController implements SessionStore {

	public static final String CLASS = StoreController.class.getName();
	/**
	 * Copy modes, picked in startup from the config; serialization stays in force unless the
	 * config names clone or reference.
	 */
	public static final int COPY_BY_SERIALIZATION = 1;
	public static final int COPY_BY_CLONE = 2;
	public static final int COPY_BY_REFERENCE = 3;
	
	private MemoryStore m_memory=null;
	private SessionStore m_backingStore;
	/**
	 * Set only by setBackingStore; every method tests this flag, not m_backingStore, to decide
	 * whether the backing store is used.
	 */
	private boolean m_backingStoreExists=false;
	private SessionManagerImpl m_sessionManager;
	private KeyGenerator m_keyGen=null;
	private Logger m_logger=null;
	private int m_copyMethod=COPY_BY_SERIALIZATION;
	/**
	 * Stays -1 until startup reads the config value and passes it to the memory store as its size
	 * limit.
	 */
	private long m_maxSessionCount=-1;

	public StoreController(SessionManagerImpl mgr){
		m_logger = LogChannelFactory.getChannel().getLogger();
		m_sessionManager=mgr;
		// The local key generator is used only while no backing store has been set.
		m_keyGen=KeyGeneratorFactory.instance().getKeyGenerator();
		m_memory=new MemoryStore();
	}//end-constructor

	/**
	 * Nothing clears the flag, so once a store is set all new sessions are sent to it.
	 */
	public void setBackingStore(SessionStore store) {
		m_backingStore=store;
		m_backingStoreExists=true;
	}//end-setBackingStore

	/**
	 * In serialization mode a session whose object cannot be serialized is kept in memory instead
	 * of the backing store; in clone and reference modes it goes to the backing store as it is.
	 */
	public void addSession(SessionInfo sessionInfo) throws SessionStoreException {
		boolean updateBackingStore=m_backingStoreExists;
		SessionInfo updateSession=null;
		SessionOwner owner=m_sessionManager.getOwnerForSessionInfo(sessionInfo);
		
		if(m_copyMethod==COPY_BY_CLONE){
			updateSession = cloneSessionInfo(sessionInfo);
		}else if(m_copyMethod==COPY_BY_REFERENCE){
			updateSession=sessionInfo;
		}else{
			//default mode - serialize
			//obj serialize now
			try {				
				updateSession = cloneSessionInfo(sessionInfo);
				// Serializes the original's session object and puts the bytes into the copy, so
				// the caller's session keeps its live object; a null session object gives a null
				// here.
				updateSession.setSessionObject(serializeObject(sessionInfo, owner));
			} catch(IOException ioe){
				m_logger.info("reverting_to_cache", sessionInfo.getId(),ioe.getMessage());
				// A failed serialization only logs and diverts the session to memory; the
				// exception is not passed on.
				updateBackingStore=false;
			}catch(RuntimeException rte){
				m_logger.info("reverting_to_cache", sessionInfo.getId(),rte.getMessage());
				updateBackingStore=false;
			}
		}
		if(updateBackingStore){
			try {
				m_backingStore.addSession(updateSession);
				// The owner is looked up again from the stored copy before the passivated event,
				// which still carries the caller's session.
				owner=m_sessionManager.getOwnerForSessionInfo(updateSession);
				if(owner instanceof SessionEventListener)
					((SessionEventListener)owner).sessionPassivated(new SessionEvent(sessionInfo));
			}catch(SessionStoreException sse){
				m_logger.info("exception_in_underlying_store", sse);
				// A failing backing store is not retried in memory; the caller gets the exception.
				throw sse;
			}
		}else{
			m_memory.addSession(updateSession);
		}
	}//end-addSession

	public void removeSession(SessionOwner owner, String id, boolean forceRemove) throws SessionStoreException {
        if(owner == null || id == null)
                throw new SessionStoreException("session_store.null_params_passed");

		// The memory lookup passes false for locking and owner setting, so the check itself does
		// not lock the session.
		if(m_memory.getSession(owner,id, false, false)!=null){
			m_memory.removeSession(owner, id, forceRemove);
		}else if(m_backingStoreExists){
			m_backingStore.removeSession(owner, id, forceRemove);
		}else{
            throw new SessionStoreException("session_doesn't_exist");
		}//end-if	
	}//end-removeSession

	/**
	 * Returns null when neither store has the session. A copy from the backing store is passed
	 * through resolveActivation so stored bytes become an object again, and the activated event
	 * fires for a hit from either store.
	 */
	public SessionInfo getSession(SessionOwner owner, String id, boolean lockSession, boolean setOwner) throws SessionStoreException {
        if(owner == null || id == null)
            throw new IllegalArgumentException("session_store.owner_and_id_must_not_be_null");

		SessionInfo activatedSession=null;
		SessionInfo candidate=null;
		String key=id;
		
		candidate=m_memory.getSession(owner,key, lockSession, setOwner);
		
		if(candidate!=null){
			//value retrieved from memory
			activatedSession=candidate;
		}else if(m_backingStoreExists){
			candidate=m_backingStore.getSession(owner,key, lockSession, setOwner);
			if(candidate!=null){
				//value retrieved from the backing store
				activatedSession=resolveActivation(candidate,owner);	
			}	
		}
		if(activatedSession!=null){
			if(owner instanceof SessionEventListener )
				((SessionEventListener)owner).sessionActivated(new SessionEvent(activatedSession));
		}
		return activatedSession;
	}//end-getSession

	public SessionInfo getSession(SessionOwner owner, String id) throws SessionStoreException {
		// Shorthand that locks the session and sets its owner.
		return getSession(owner, id, true, true);
	}//end-getSession

	/**
	 * A session already in memory is updated there with the caller's object, whatever the copy
	 * mode; only the backing-store path uses the copy chosen here.
	 */
	public void updateSession(SessionInfo sessionInfo, boolean setOwner) throws SessionStoreException {
		SessionInfo updateSession=null;
		boolean useCopy=false;
		if(m_copyMethod==COPY_BY_CLONE){
			updateSession=cloneSessionInfo(sessionInfo);
		}else if(m_copyMethod==COPY_BY_REFERENCE){
			updateSession=sessionInfo;
		}else{
			useCopy=true;
		}
		if(m_memory.getSession(sessionInfo.getOwner(), sessionInfo.getId(), false, false)!=null){
			m_memory.updateSession(sessionInfo, setOwner);
		}else if(m_backingStoreExists){
			SessionOwner owner=m_sessionManager.getOwnerForSessionInfo(sessionInfo);
			if(useCopy){
	             //obj serialize now
			SessionInfo serializedCopy = cloneSessionInfo(sessionInfo);
	             try {
					// The clone's object is serialized, so the caller's session still holds the
					// live object while the backing store receives bytes.
					serializedCopy.setSessionObject( serializeObject(serializedCopy, owner) );
					m_backingStore.updateSession(serializedCopy, false);
					if(owner instanceof SessionEventListener)
						((SessionEventListener)owner).sessionPassivated(new SessionEvent(sessionInfo));
	             } catch(IOException ioe){
	    			m_logger.info("reverting_to_cache", sessionInfo.getId(),ioe.getMessage());
			    // On a serialization failure the session moves to memory and is force-removed from
			    // the backing store, so later reads find the memory version first and not the
			    // stale stored one.
			    m_memory.addSession(sessionInfo);
                            m_backingStore.removeSession(sessionInfo.getOwner(), sessionInfo.getId(), true);
	             }catch(RuntimeException rte){
	     			m_logger.info("reverting_to_cache", sessionInfo.getId(),rte.getMessage());
			    m_memory.addSession(sessionInfo);
                            m_backingStore.removeSession(sessionInfo.getOwner(), sessionInfo.getId(), true);
				}
			} else if(updateSession!=null){
				m_backingStore.updateSession(updateSession,false);
				if(owner instanceof SessionEventListener)
					((SessionEventListener)owner).sessionPassivated(new SessionEvent(sessionInfo));					
			}
		}else{
			// Thrown only when the session is not in memory and no backing store is set.
			throw new SessionStoreException("session_not_found");
		}
	}//end-updateSession

	public SessionStoreMetaData getSessionStoreMetaData() {
		// Reports the same non-distributed, non-fault-tolerant, non-persistent values whether or
		// not a backing store is set.
		SessionStoreMetaData metaData=new SessionStoreMetaData(){
			public String getStoreName(){
				return CLASS;
			}
			public String getDescription(){
				return null;
			}
			public boolean isDistributed(){
				return false;
			}
			public boolean isFaultTolerant(){
				return false;
			}
			public boolean isPersistent(){
				return false;
			}					
		};
		return metaData;		
	}

	public void startup(SessionManager mgr) throws SessionStoreException {
        // The config comes from the manager given to the constructor; the mgr argument is not
        // read.
        SessionManagerConfig config = m_sessionManager.getConfig();
        
        if ( config != null ) {
            String meth_str=config.getSessionCopyMethod();
            m_maxSessionCount=config.getMaxSessionCount();
            
            // A null or unknown copy-method string leaves serialization in force.
            if ( meth_str != null ) {
                if ( meth_str.equals(Constants.OPTION_CLONE) )
                    m_copyMethod = COPY_BY_CLONE;
                else if ( meth_str.equals(Constants.OPTION_REFERENCE) )
                    m_copyMethod = COPY_BY_REFERENCE;
            }	     
            m_memory.setSizeLimit(m_maxSessionCount);
        }
	}//end-startup

	public void shutdown() throws SessionStoreException {
		//NOP
	}//end-shutdown

	public String generateKey() {
		String key=null;
		// With a backing store its keys are used, so keys match the store that will hold the
		// sessions.
		if(m_backingStoreExists){
			key=m_backingStore.generateKey();
		} else{
			try {
				key=m_keyGen.generateKey();
				// Any exception here is dropped: a failed generation returns null and a failed
				// encoding returns the unencoded key.
				key=KeyEncoder.encode(key);
			}catch(Exception e){}			
		}
		return key;
	}//end-generateKey

	public boolean changeOwnership(String key, SessionOwner newOwner) throws SessionStoreException {
		boolean updatedOwner=false;
		// The backing store is asked only when memory reports no change; false means neither store
		// changed the owner.
		if(m_memory.changeOwnership(key, newOwner)){
			updatedOwner=true;
		}else if(m_backingStoreExists){
			updatedOwner=m_backingStore.changeOwnership(key,newOwner);
		}
		return updatedOwner;
	}//end-changeOwnership

	public Iterator getExpiredSessions(SessionOwner owner, long lockTimeout) throws SessionStoreException {
		Iterator memorySessions=null;
		Iterator storedSessions=null;		
		ArrayList list=new ArrayList();
		
		// Memory results are added as they are, and backing-store results go through
		// resolveActivation; null entries from either source are skipped.
		memorySessions=m_memory.getExpiredSessions(owner, lockTimeout);
		while(memorySessions.hasNext()){
			SessionInfo s=(SessionInfo)memorySessions.next();
			if(s!=null)
				list.add(s);
		}
		if(m_backingStoreExists){
			storedSessions=m_backingStore.getExpiredSessions(owner, lockTimeout);
		}
		
		if(storedSessions!=null){
			while(storedSessions.hasNext()){
				SessionInfo candidate=(SessionInfo)storedSessions.next();
				if(candidate!=null){
					list.add(resolveActivation(candidate, owner));
				}
				}			
		}
		return list.iterator();//note this may be empty if nothing was found
	}//end-getExpiredSessions

	public Iterator getExtinctSessions(SessionOwner owner, long maxInactiveInterval) throws SessionStoreException {
		Iterator memorySessions=null;
		Iterator storedSessions=null;		
		ArrayList list=new ArrayList();
		// Merges memory and backing-store results the same way as getExpiredSessions.
		memorySessions=m_memory.getExtinctSessions(owner, maxInactiveInterval);
		while(memorySessions.hasNext()){
			SessionInfo s=(SessionInfo)memorySessions.next();
			if(s!=null)
				list.add(s);
		}
		if(m_backingStoreExists){
			storedSessions=m_backingStore.getExtinctSessions(owner, maxInactiveInterval);
		}
		if(storedSessions!=null){
			while(storedSessions.hasNext()){
				SessionInfo candidate=(SessionInfo)storedSessions.next();
				if( candidate != null){
					list.add(resolveActivation(candidate, owner));
					}
				}			
		}
		return list.iterator();//note this may be empty if nothing was found
	}//end-getExtinctSessions

	/**
	 * Stops at the first failure, leaving earlier sessions added. The message gives the zero-based
	 * index of the failed element, so a failure on the third session reads "failed at 2th". The
	 * original exception is not attached.
	 */
	public void addSessions(SessionInfo[] sessions) throws SessionStoreException {
		int i=0;
		try {
			for(i=0;i<sessions.length;i++){
				addSession(sessions[i]);	
			}
		}catch(Exception e){
				throw new SessionStoreException(" batch add failed at "+i+ "th transaction");
		}
	}

	/**
	 * Same stop-at-first-failure rule as addSessions; ids before the failing one stay removed.
	 */
	public void removeSessions(SessionOwner owner, String[] ids, boolean forceRemove) throws SessionStoreException {
		int i=0;
		try {
			for(i=0;i<ids.length;i++){
				removeSession(owner, ids[i], forceRemove);	
			}
		}catch(Exception e){
				throw new SessionStoreException(" batch remove failed at "+i+ "th transaction");
		}

	}

	/**
	 * Same stop-at-first-failure rule as addSessions; sessions before the failing one stay
	 * updated.
	 */
	public void updateSessions(SessionInfo[] sessions, boolean updateOwner) throws SessionStoreException {
		int i=0;
		try {
			for(i=0;i<sessions.length;i++){
				updateSession(sessions[i], updateOwner);	
			}
		}catch(Exception e){
				throw new SessionStoreException(" batch remove failed at "+i+ "th transaction");
		}
	}

	public SessionInfo[] getSessions(SessionOwner owner, String[] ids, boolean checkOut, boolean resolveOwner) throws SessionStoreException {
		// The result lines up with ids; an id found in neither store leaves null at its index.
		SessionInfo[] rc=new SessionInfo[ids.length];
		int i=0;
		try {
			for(i=0;i<ids.length;i++){
				rc[i]=getSession(owner, ids[i], checkOut, resolveOwner);	
			}
		}catch(Exception e){
				throw new SessionStoreException(" batch remove failed at "+i+ "th transaction");
		}
		return rc;
	}
	//internal methods
	
	protected SessionInfo cloneSessionInfo(SessionInfo source){
		// Protected so subclasses can change how copies are made for the clone and serialization
		// modes.
		return (SessionInfo)source.clone();
	}//end-cloneSessionInfo
	
	/**
	 * Returns null when info or its session object is null. The owner's output adapter is used
	 * when the owner provides one, otherwise a null adapter is passed to the stream.
	 */
	protected byte[] serializeObject(SessionInfo info, SessionOwner owner) throws IOException, RuntimeException {
	    byte[] rc = null;
	    ObjectOutputStreamAdapter outAdapter = null;
	
	    if (owner instanceof SessionSerializationFilterProvider)
	      outAdapter = ((SessionSerializationFilterProvider)owner).getOwnerOutputAdapter();
	
	    if (info != null) {
	      Object sessionObj = info.getSessionObject();
	      if (sessionObj != null) {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          ObjectOutputStream oos = new AdaptableObjectOutputStream(baos, outAdapter);
	
	          oos.writeObject(sessionObj);
	          
	          // Closing before toByteArray flushes the object stream's buffered data into the byte
	          // array.
	          oos.close();
	          rc = baos.toByteArray();
	          baos.close();
	      }//end-if
	    }//end-if
	    return rc;
	}//end-serializeObject

	/**
	 * Returns null for null bytes. While reading, the thread's context class loader is switched to
	 * the owner's so that the session's classes can be resolved, and the finally block puts the
	 * previous loader back.
	 */
	protected Object deserializeObject(SessionOwner owner, byte[] objBytes) throws SessionStoreException {
		Object result = null;
		ObjectInputStream i = null;
		ByteArrayInputStream b = null;
		ObjectInputStreamAdapter inAdapter = null;
		ClassLoader ownerCl = null;
		ClassLoader previousCl = null;
	
		if (objBytes != null) {
		    if (owner != null) {
		      ownerCl = owner.getOwnerClassLoader();
	
		      if (owner instanceof SessionSerializationFilterProvider)
		        inAdapter = ((SessionSerializationFilterProvider)owner).getOwnerInputAdapter();
		    }//end-if
		    
		    try {
		      if (ownerCl != null) {
		        previousCl = Thread.currentThread().getContextClassLoader();
		        Thread.currentThread().setContextClassLoader(ownerCl);
		      }//end-if
	
		      b = new ByteArrayInputStream(objBytes);
		      i = new ObjectInputStreamWithLoader(b, ownerCl);
		      try {
		        b = new ByteArrayInputStream(objBytes);
		        i = new AdaptableObjectInputStreamWithLoader(b, ownerCl, inAdapter);
		        result = i.readObject();
		      } catch (IOException ioe) {
		        ioe.printStackTrace();
		        // The IOException becomes a SessionStoreException, which the outer catch of
		        // Throwable wraps again together with any other failure.
		        throw new SessionStoreException(ioe.toString());
		      } finally {
		        try {b.close(); } catch (Exception e) { /* Ignore */ }
		        try {i.close(); } catch (Exception e) { /* Ignore */ }
		        
		        // Puts the caller's context loader back so the thread is not left with the
		        // owner's.
		        if (previousCl != null)
		          Thread.currentThread().setContextClassLoader(previousCl);
		      }//end-try
		      
		    } catch (Throwable t) {
		      t.printStackTrace();
		      throw new SessionStoreException(t.toString());
		    }//end-try
		}//end-if
		return result;
	}//end-deserializeObject


	/**
	 * Reverses the copy step of addSession for a session read from the backing store. In
	 * serialization mode the clone's byte array is replaced by the rebuilt object; if
	 * deserialization fails only a warning is logged and the clone comes back still holding the
	 * bytes.
	 */
	private SessionInfo resolveActivation(SessionInfo candidate, SessionOwner owner){
		SessionInfo activatedSession=null;
		if(m_copyMethod==COPY_BY_CLONE){
			activatedSession=(SessionInfo)candidate.clone();
		}else if(m_copyMethod==COPY_BY_REFERENCE){
			activatedSession=candidate;
		}else{
			activatedSession=cloneSessionInfo(candidate);
			if(activatedSession.getSessionObject()!=null){
				try {
					// In serialization mode addSession and updateSession put the serialized byte
					// array in the stored session, so the object is read back as byte[].
					byte byteSource[]=(byte[])activatedSession.getSessionObject();
					activatedSession.setSessionObject(deserializeObject(owner,byteSource));
				} catch(SessionStoreException sse){
					m_logger.warn("deserialization_failure",sse);
				}
			}
		}
	return activatedSession;
	}

}//end-StoreController
