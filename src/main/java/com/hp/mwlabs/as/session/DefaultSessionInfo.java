package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionFlags;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionOwner;

import java.io.Serializable;
import java.util.Properties;

/**
 * A SessionInfo implementation holding the session object together with its
 * owner, timing data and flags.
 */

public class DefaultSessionInfo extends SessionFlags implements SessionInfo,
		Serializable, Cloneable {

	private String m_ownerName;
	private String m_ownerId;
	private String m_id;

	private long m_maxIdle;
	private long m_lastAccess;
	private long m_lifetimeExpire;
	private double m_weight;

	private Object m_sessionObj;
	private boolean m_distributed;

	/**
	 * This field is transient, so after deserialization getOwner returns null. The owner name and
	 * instance id are serialized and remain.
	 */
	private transient SessionOwner m_owner;

	public DefaultSessionInfo() {
		super();
	}

	public DefaultSessionInfo(String appId, String entityId, String id,
			Object obj, long lastAccess, long maxIdle, long lifeTimeOut,
			double weight) {

		init(appId, entityId, id, obj, lastAccess, maxIdle, lifeTimeOut, weight);
	}

	public DefaultSessionInfo(SessionOwner owner, String id, Object obj,
			long lastAccess, long maxIdle, long lifeTimeOut, double weight) {
		init(owner, id, obj, lastAccess, maxIdle, lifeTimeOut, weight);
	}

	/**
	 * A null owner throws NullPointerException here, because its name and instance id are read at
	 * once.
	 */
	void init(SessionOwner owner, String id, Object obj, long lastAccess,
			long maxIdle, long lifeTimeOut, double weight) {

		init(owner.getOwnerName(), owner.getOwnerInstanceId(), id, obj,
				lastAccess, maxIdle, lifeTimeOut, weight);
		m_owner = owner;
	}

	void init(String appId, String entityId, String id, Object obj,
			long lastAccess, long maxIdle, long lifeTimeOut, double weight) {

		m_id = id;
		m_ownerName = appId;
		m_ownerId = entityId;
		m_sessionObj = obj;
		m_maxIdle = maxIdle;
		m_lastAccess = lastAccess;
		m_lifetimeExpire = lifeTimeOut;
		m_weight = weight;

	}

	/**
	 * Set the id of one session.
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		m_id = id;
	}

	/**
	 * Returns the id of the session.
	 * 
	 * @return the id of the session
	 */
	public String getId() {
		return m_id;
	}

	/**
	 * Retruns the session owner object of the session
	 * 
	 * 
	 */
	public SessionOwner getOwner() {
		return m_owner;
	}

	/**
	 * Sets the owner session object, ignoring null
	 * 
	 * @param owner
	 *            the session owner to set
	 */
	public void setOwner(SessionOwner owner) {
		// A null owner leaves all three owner fields unchanged. A non-null owner also overwrites
		// the stored name and instance id.
		if (owner != null) {
			m_owner = owner;
			m_ownerName = owner.getOwnerName();
			m_ownerId = owner.getOwnerInstanceId();
		}
	}

	/**
	 * Returns the owner name who is responsible for the session.
	 * 
	 * @return the owner name
	 */
	public String getOwnerName() {
		return m_ownerName;
	}

	/**
	 * Returns the owner instance id of the owner of the session.
	 * 
	 * @return the owner instance id of the session
	 */
	public String getOwnerInstanceId() {
		return m_ownerId;
	}

	/**
	 * Set the owner name
	 * 
	 * @param ownerName
	 *            the owner name to set
	 */
	public void setOwnerName(String ownerName) {
		m_ownerName = ownerName;
	}

	/**
	 * Set the owner instance id
	 * 
	 * @param ownerInstanceId
	 *            the owner instance id to set
	 */
	public void setOwnerInstanceId(String ownerInstanceId) {
		m_ownerId = ownerInstanceId;
	}

	/**
	 * Returns the session object.
	 * 
	 * @return the session object
	 */
	public Object getSessionObject(Properties params) {
		return m_sessionObj;
	}

	/**
	 * Returns the session object.
	 * 
	 * @return the session object
	 */
	public Object getSessionObject() {
		// The params argument is not used, so both overloads return the same object.
		return getSessionObject(null);
	}

	
	/**
	 * Set the session object
	 * 
	 * @param sessionObject
	 *            the session object to set
	 */
	public void setSessionObject(Object sessionObject) {
		m_sessionObj = sessionObject;
	}

	/**
	 * Gets session flags.
	 * 
	 * @return session flags
	 */
	public int getFlags() {
		return getMask();
	}

	/**
	 * Set the session flags
	 * 
	 * @param flags
	 *            the flags to set
	 */
	public void setFlags(int flags) {
		setMask(flags);
	}

	/**
	 * Tests if the session will be removed on expiration.
	 * 
	 * @return true iff the session is removed on expiration
	 * 
	 * @see setRemovedOnExpiration
	 */
	public boolean isRemovedOnExpiration() {
		return super.isRemoveSessionOnExpiration();
	}

	/**
	 * Set the session on expiration behaviour.
	 * 
	 * @see isRemovedOnExpiration
	 */
	public void setRemovedOnExpiration(boolean enabled) {
		super.setRemoveSessionOnExpiration(enabled);
	}

	/**
	 * Tests if the session will be removed on extinction.
	 * 
	 * @return true iff the session is removed on extinction
	 * 
	 * @see setRemovedOnExtinction
	 */
	public boolean isRemovedOnExtinction() {
		return super.isRemoveSessionOnExtinction();
	}

	/**
	 * Set the remove of session on extinction.
	 * 
	 * @see isRemovedOnExtinction
	 */
	public void setRemovedOnExtinction(boolean enabled) {
		super.setRemoveSessionOnExtinction(enabled);
	}

	/**
	 * Tests if the session is accessed on create.
	 * 
	 * @return true iff the session is accessed on create
	 * 
	 * @see setAccessedOnCreate
	 */
	public boolean isAccessedOnCreate() {
		return super.isAccessSessionOnCreate();
	}

	/**
	 * Set session's access on create.
	 * 
	 * @see isAccessedOnCreate
	 */
	public void setAccessedOnCreate(boolean enabled) {
		super.setAccessSessionOnCreate(enabled);		
	}

	/**
	 * Tests if the session is accessed on read.
	 * 
	 * @return true iff the session is accessed on read
	 * 
	 * @see setAccessedOnRead
	 */
	public boolean isAccessedOnRead() {
		return super.isAccessSessionOnRead();
	}

	/**
	 * Set session accessed on read.
	 * 
	 * @param enabled
	 *            true iff the session is accessed on read.
	 * 
	 * @see isAccessedOnRead
	 */
	public void setAccessedOnRead(boolean enabled) {
		super.setAccessSessionOnRead(enabled);		
	}

	/**
	 * Tests if the session is accessed on update
	 * 
	 * @return true iff the session is accessed on update
	 * 
	 * @see setAccessedOnUpdate
	 */
	public boolean isAccessedOnUpdate() {
		return super.isAccessSessionOnUpdate();
	}

	/**
	 * Set session accessed on upate.
	 * 
	 * @see isAccessedOnUpdate
	 */
	public void setAccessedOnUpdate(boolean enabled) {
		super.setAccessSessionOnUpdate(enabled);	
	}

	/**
	 * Tests if the session is stored distributed mode.
	 * 
	 * @return true iff the session is stored distributed mode.
	 * 
	 * @see setDistributed
	 */
	public boolean isDistributed() {
		return m_distributed;
	}

	/**
	 * Set whether the session is stored in distributed mode.
	 * 
	 * @see isDistributed
	 */
	public void setDistributed(boolean enabled) {
		m_distributed = enabled;
	}

	/**
	 * Returns the idle timeout of the session.
	 * 
	 * @return the idle timeout of the session
	 */
	public long getIdleTimeout() {
		// This is an absolute time, not a duration: a lastAccess of 1000 with maxIdle 500 gives
		// 1500.
		return m_lastAccess + m_maxIdle;
	}

	/**
	 * Set the idle timout
	 * 
	 * @param idleTimeout
	 *            the idle timeout to set
	 */
	public void setIdleTimeout(long idleTimeout) {
		// This keeps maxIdle and back-computes the last access, so set maxIdle first. With maxIdle
		// 500, an idle timeout of 2000 stores a lastAccess of 1500.
		m_lastAccess = idleTimeout - m_maxIdle;
	}

	/**
	 * Returns the time of the last access.
	 * 
	 * @return the last access time of the last access
	 */
	public long getLastAccessTime() {
		return m_lastAccess;
	}

	/**
	 * Set the last access time
	 * 
	 * @param lastAccessTime
	 *            the last access time to set
	 */
	public void setLastAccessTime(long lastAccessTime) {
		m_lastAccess = lastAccessTime;
	}

	/**
	 * Returns the value of maxIdle. the interpretation of this value depends on
	 * the value of lastAccess.
	 * 
	 * @return the session's max idle time
	 */
	public long getMaxIdleTime() {
		return m_maxIdle;
	}

	/**
	 * Set the max idle time
	 * 
	 * @param maxIdleTime
	 *            the max idle time to set
	 */
	public void setMaxIdleTime(long maxIdleTime) {
		m_maxIdle = maxIdleTime;
	}

	/**
	 * Returns eh life timeout of the session.
	 * 
	 * @return the life timeout of the session
	 */
	public long getLifeTimeout() {
		return m_lifetimeExpire;
	}

	/**
	 * Set the life timeout
	 * 
	 * @param lifeTimeout
	 *            the life timeout to set
	 */
	public void setLifeTimeout(long lifeTimeout) {
		m_lifetimeExpire = lifeTimeout;
	}

	/**
	 * Checks whether the session has expired now, taking the idle time into
	 * account.
	 * 
	 * @return true iff it has expired
	 */
	public boolean hasExpired() {
		// hasExpired checks both idle time and lifetime; isExtinct checks only the lifetime.
		return willBeExpiredAt(System.currentTimeMillis(), true);
	}

	/**
	 * Checks whether the session's lifetime has run out now, ignoring the idle
	 * time.
	 * 
	 * @return true iff the session is extinct.
	 */
	public boolean isExtinct() {
		return willBeExpiredAt(System.currentTimeMillis(), false);
	}

	/**
	 * Returns the weight o hte session
	 * 
	 * @return the weight of the session
	 */
	public double getWeight() {
		return m_weight;
	}

	/**
	 * Set the weight of the session. The interpretation of this value is
	 * undefined.
	 * 
	 * @param weight
	 *            the value to set
	 */
	public void setWeight(double weight) {
		m_weight = weight;
	}

	/**
	 * touch the session, without taking care of any session state data locking
	 */
	public void touch() {
		touch(System.currentTimeMillis());
	}

	/**
	 * touch the session to a given time, without taking care of any session
	 * state data locking
	 */
	public void touch(long time) {
		// This only moves the last access, which postpones idle expiry but not lifetime expiry.
		setLastAccessTime(time);
	}

	/**
	 * Check if the session will be expired at a given time. The lastAccess
	 * parameter takes into account the last access time, while the lifetime one
	 * ignores it.
	 */
	public boolean willBeExpiredAt(long t, boolean lastAccess) {

		boolean idleExpired = false;
		boolean lifetimeExpired = false;

		if (lastAccess) {
			// A last access of 0 or below, or a maxIdle of -1, disables the idle check. The
			// comparison is strict: lastAccess 1000 with maxIdle 500 has expired at t 1501, not at
			// 1500.
			if (m_lastAccess > 0 && m_maxIdle != -1) {
				idleExpired = (m_lastAccess + m_maxIdle < t);
			}
		}

		// A lifetime expiry of 0 or below, including -1, means no lifetime limit. Otherwise the
		// stored value is an absolute time.
		if (m_lifetimeExpire > 0 && m_lifetimeExpire != -1) {
			lifetimeExpired = m_lifetimeExpire < t;
		}

		return (idleExpired || lifetimeExpired);
	}

	public Object clone() {
		Object session = null;
		try {
			session = super.clone();
		} catch (CloneNotSupportedException 
				e) {
			e.printStackTrace();
			// This is thrown as an Error, so callers get either a copy or an unchecked failure,
			// never null.
			throw new IllegalStateError(
					"SessionInfo objects must be cloneable");
		}
		return session;
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		// Flags are printed in hex, and the session object through its own toString.
		b.append(getClass().getName()).append('@').append(hashCode()).append(
				"[id=").append(getId()).append(",o=").append(getOwnerName())
				.append(",oid=").append(getOwnerInstanceId())
				.append(",la=").append(getLastAccessTime()).append(",mi=")
				.append(getMaxIdleTime()).append(",le=").append(
						getLifeTimeout()).append(",d=").append(isDistributed())
				.append(",").append("fl=")
				.append(Integer.toHexString(getFlags())).append(",so={").append(
						getSessionObject()).append("}];");

		return b.toString();
	}
}
