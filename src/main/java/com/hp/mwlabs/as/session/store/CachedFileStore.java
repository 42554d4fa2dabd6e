package com.hp.mwlabs.as.session.store;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.session.store.file.FilePersistStore;
import com.hp.mwlabs.common.util.LMRUMap;
import com.hp.mwlabs.common.util.LMRUMapImpl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A store implementation that extends the {@link FilePersistStore} adding functionality before otherwise delegating all
 * functionality to its parent. In particular, this store maintains a secondary in-memory storage area to micro-cache
 * all active sessions. Lookups are first attempted from the cache, hence the use of in-memory storage.
 * <p>
 * This implementation adds two configuration parameters determining the size of the cache and the "spill amount". The
 * size is the number of cached sessions above which new entries trigger cache clean outs. The spill amount is the
 * number of cached session entries that will be persisted through the parent when the size is exceeded.
 * <p>
 * The SessionCache inner class is responsible for maintaining the memory-maintained cache.
 * 
 * 
 * @see FilePersistStore
 */
public class CachedFileStore extends FilePersistStore
	{
	public static final String CLASS = CachedFileStore.class.getName();

	private Logger m_logger = LogChannelFactory.getChannel(CLASS).getLogger();

	/**
	 * Holds new and updated sessions in memory. They reach the file store only when spilled,
	 * flushed or removed through the parent.
	 */
	private SessionCache m_cache;

	public CachedFileStore()
		{
		m_cache = new SessionCache();
		}

	public CachedFileStore(int cacheSize, int spillAmount)
		{
		m_cache = new SessionCache(cacheSize, spillAmount);
		}

	public void setCacheSize(int size)
		{
		m_cache.setSize(size);
		}

	public void setSpillAmount(int amount)
		{
		m_cache.setSpillAmount(amount);
		}

	/**
	 * New sessions stay in memory only. The parent file store is written just for the least
	 * recently used entries spilled by this insert. An id cached under a different owner instance
	 * throws.
	 */
	public void addSession(SessionInfo theSession) throws SessionStoreException
		{
		spill(m_cache.putInCache(theSession));
		}

	/**
	 * Writes the sessions spilled out of the cache through the parent.
	 */
	private void spill(Iterator spillList) throws SessionStoreException
		{
		if (spillList != null)
			{
			while (spillList.hasNext())
				{
				SessionInfo reference = (SessionInfo) spillList.next();
				super.addSession(reference);
				}
			}
		}

	/**
	 * A session is dropped from memory and its file copy deleted, always with flush set to true.
	 */
	public void removeSession(SessionOwner theOwningSession, String theIdentifier, boolean theFlush)
			throws SessionStoreException
		{
		m_cache.remove(theIdentifier);
		super.removeSession(theOwningSession, theIdentifier, true);
		}

	/**
	 * The cache is consulted first. On a miss the parent reads the file store, and the result is
	 * then held in memory as well.
	 */
	public SessionInfo getSession(SessionOwner theOwningSession, String theIdentifier, boolean theUpdateOwnerFlag,
			boolean theRetrieveBytes) throws SessionStoreException
		{
		SessionInfo reference = null;

		reference = m_cache.get(theIdentifier);

		if (reference == null)
			{
			reference = super.getSession(theOwningSession, theIdentifier, theUpdateOwnerFlag, theRetrieveBytes);
			}

		if (reference != null)
			{
			if (theUpdateOwnerFlag)
				{// fix owner
				reference.setOwner(theOwningSession);
				}

			if (reference.isAccessedOnRead())
				{
				// assign current system time to last access time
				reference.setLastAccessTime(System.currentTimeMillis());
				}

			spill(m_cache.putInCache(reference));
			}

		return reference;
		}

	public SessionInfo getSession(SessionOwner theOwningSession, String theIdentifier) throws SessionStoreException
		{
		return getSession(theOwningSession, theIdentifier, true, true);
		}

	/**
	 * Updates stay in memory until a spill or shutdown writes them through the parent.
	 */
	public void updateSession(SessionInfo theSession, boolean theFlush) throws SessionStoreException
		{
		spill(m_cache.putInCache(theSession));
		}

	public void startup(SessionManager theSessionManager) throws SessionStoreException
		{
		super.startup(theSessionManager);
		}// startup();

	/**
	 * The cache is flushed before the parent shuts down, so cached sessions reach the file store.
	 */
	public void shutdown() throws SessionStoreException
		{
		flush();
		super.shutdown();
		}// shutdown();

	/**
	 * Cached expired sessions come first, followed by the parent's. Delta only applies to the
	 * parent query.
	 */
	public Iterator getExpiredSessions(SessionOwner theOwningSession, long delta) throws SessionStoreException
		{
		Iterator results = null;
		ArrayList internal = new ArrayList();

		Object reference = null;

		// get everything out of cache
		internal = m_cache.getExpired(theOwningSession);

		// get everything out of superclass
		results = super.getExpiredSessions(theOwningSession, delta);

		// append the two
		if (results != null)
			{
			while (results.hasNext())
				{
				reference = results.next();
				internal.add(reference);
				}
			}

		// return
		return internal.iterator();
		}

	public Iterator getExtinctSessions(SessionOwner theOwningSession, long delta) throws SessionStoreException
		{
		Iterator results = null;
		ArrayList internal = new ArrayList();

		Object reference = null;

		// get everything out of cache
		internal = m_cache.getExtinct(theOwningSession);

		// get everything out of superclass
		results = super.getExtinctSessions(theOwningSession, delta);

		// append the two
		if (results != null)
			{
			while (results.hasNext())
				{
				reference = results.next();
				internal.add(reference);
				}
			}

		// return
		return internal.iterator();
		}

	/**
	 * Each cached session is added through the parent, and if that fails an update is tried. A
	 * second failure is only logged, so the remaining sessions are still written.
	 */
	private void flush()// persist the resolved cache through parent
		{
		ArrayList values = m_cache.getEntryList();
		SessionInfo info = null;

		if (values != null)
			{
			for (Iterator i = values.iterator(); i.hasNext();)
				{
				info = (SessionInfo) i.next();
				try
					{
					super.addSession(info);
					}
				catch (SessionStoreException sse)
					{
					try
						{
						super.updateSession(info, true);
						}
					catch (SessionStoreException inner)
						{
						m_logger.warn("persist_failed", info.getId());
						}
					}
				}
			}// if
		}

	/*********************************************************************************************
	 * Inner class for maintaining an active session cache in memory.
	 */
	private class SessionCache
		{
		int m_size;
		/**
		 * The no-argument constructor leaves the size at 0 with a spill of 1, so the cache holds
		 * one session at most.
		 */
		int m_spillAmount = 1;

		LMRUMap m_memory;

		public SessionCache()
			{
			m_memory = new LMRUMapImpl();
			}

		public SessionCache(int size, int amount)
			{
			m_size = size;
			m_spillAmount = amount;
			m_memory = new LMRUMapImpl();
			}

		public void setSize(int size)
			{
			m_size = size;
			}

		public int getSize()
			{
			return m_size;
			}

		public int getSpillAmount()
			{
			return m_spillAmount;
			}

		/**
		 * A spill amount larger than a positive size is clamped. For example, size 1000 with
		 * amount 1500 gives 999, so the size must be set before the amount.
		 */
		public void setSpillAmount(int amount)
			{
			if (amount > m_size && m_size > 0)
				{
				amount = m_size - 1;
				}
			m_spillAmount = amount;
			}

		/**
		 * Caches the session; returns the spilled sessions that must be persisted, or null if none.
		 */
		public Iterator putInCache(SessionInfo theInfo) throws SessionStoreException
			{
			Iterator iterator = null;

			String id = theInfo.getId();
			if (m_memory.containsKey(id))
				{
				SessionInfo originalInfo = (SessionInfo) m_memory.get(id);
				String originalInstance = originalInfo.getOwnerInstanceId();
				String updateInstance = theInfo.getOwnerInstanceId();
				if (!updateInstance.equals(originalInstance))
					{
					throw new SessionStoreException("cached.store.owner.mismatch");
					}
				m_memory.put(id, theInfo);
				}
			// else new entry, manage cache at this point
			else
				{
				iterator = putVariable(theInfo.getId(), theInfo);
				}

			return iterator;
			}// putInCache();

		private Iterator putVariable(Object key, Object value)
			{
			Iterator iterator = null;
			ArrayList spillList = new ArrayList();
			SessionInfo info = null;

			// spill least recently used entries when size is exceeded
			if (m_memory.size() > m_size && m_memory.size() >= m_spillAmount)
				{
				for (int amount = 0; amount < m_spillAmount; amount++)
					{
					LMRUMap.Entry oldest = m_memory.removeLruEntry();
					if (oldest != null)
						{
						info = (SessionInfo) oldest.getValue();
						if (info != null)
							{
							spillList.add(info);
							}
						}
					}
				// for
				}
			// if

			m_memory.put(key, value);

			if (spillList.isEmpty() == false)
				{
				iterator = spillList.iterator();
				m_logger.info("persisting_session");
				}

			return iterator;
			}// putVariable

		public SessionInfo get(String identifier)
			{
			SessionInfo info = null;

			if (m_memory.containsKey(identifier))
				{
				info = (SessionInfo) m_memory.get(identifier);
				}

			return info;
			}

		public boolean remove(Object key)
			{
			boolean value = false;

			if (m_memory.containsKey(key))
				{
				m_memory.remove(key);
				value = true;
				}// if

			return value;
			}// remove()

		/**
		 * Copies the values most recent first, at most size entries. Any exception during the walk
		 * silently ends the copy with what was gathered.
		 */
		public ArrayList getEntryList()
			{
			int size = m_memory.size();
			ArrayList clone = new ArrayList(size);
			LMRUMap.Entry entry = m_memory.getMruEntry();

			Object value = null;

			if (entry != null)
				{
				try
					{
					for (int i = 0; i < size; i++)
						{
						if (entry != null)
							{
							value = entry.getValue();

							if (value != null)
								{
								clone.add(value);
								}

							entry = m_memory.getNextMruEntry(entry);
							}
						// if
						}
					// for
					}
				catch (Exception e)
					{
					}
				// catch
				}// if

			return clone;
			}

		/**
		 * Collects, least recent first, only expired sessions owned by the given instance id. An
		 * exception ends the walk quietly.
		 */
		public ArrayList getExpired(SessionOwner theOwner)
			{
			int size = m_memory.size();
			ArrayList clone = new ArrayList(size);
			LMRUMap.Entry entry = m_memory.getLruEntry();
			SessionInfo info = null;

			if (entry != null)
				{
				try
					{
					for (int i = 0; i < size; i++)
						{
						if (entry != null)
							{
							info = (SessionInfo) entry.getValue();

							if (info != null)
								{
								String instance = info.getOwnerInstanceId();

								if (instance.equals(theOwner.getOwnerInstanceId()))
									{
									if (info.hasExpired())
										{
										clone.add(info);
										}
									}
								}

							entry = m_memory.getNextLruEntry(entry);
							}
						}// for
					}
				catch (Exception e)
					{
					}
				}// if entry != null

			return clone;
			}// getExpired();

		public ArrayList getExtinct(SessionOwner theOwner)
			{
			int size = m_memory.size();
			ArrayList clone = new ArrayList(size);
			LMRUMap.Entry entry = m_memory.getLruEntry();
			SessionInfo info = null;

			if (entry != null)
				{
				try
					{
					for (int i = 0; i < size; i++)
						{
						if (entry != null)
							{
							info = (SessionInfo) entry.getValue();

							if (info != null)
								{
								String instance = info.getOwnerInstanceId();

								if (instance.equals(theOwner.getOwnerInstanceId()))
									{
									if (info.isExtinct())
										{
										clone.add(info);
										}
									}

								entry = m_memory.getNextLruEntry(entry);
								}
							}
						}// for
					}
				catch (Exception e)
					{
					}
				}// if entry != null

			return clone;
			}// getExtinct();
		}// SessionCache;

	}// CachedFileStore
