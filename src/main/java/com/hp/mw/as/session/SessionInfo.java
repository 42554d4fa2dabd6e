/*
 * Describes one stored session: its id, its owner (as an object or as a name and instance id), the
 * session object itself, idle and lifetime limits, weight and last access time. It also carries
 * behaviour switches for removal, access tracking and distribution, which can be read or written
 * together as an int through getFlags and setFlags. It is copied through clone, and hasExpired and
 * isExtinct report its expiry state.
 */
package com.hp.mw.as.session;

public interface SessionInfo
{
	public String getId();

	public void setId(String id);

	public SessionOwner getOwner();

	public String getOwnerName();

	public String getOwnerInstanceId();

	public void setOwnerName(String owner);

	public void setOwnerInstanceId(String instanceId);

	public void setOwner(SessionOwner owner);

	public Object getSessionObject();

	public void setSessionObject(Object obj);


	public long getMaxIdleTime();

	public void setMaxIdleTime(long maxIdleTime);

	public void setIdleTimeout(long timeout);

	public long getIdleTimeout();

	public long getLifeTimeout();

	public void setLifeTimeout(long timeout);


	public double getWeight();

	public void setWeight(double weight);

	public long getLastAccessTime();

	public void setLastAccessTime(long lastAccess);


	public boolean hasExpired();

	public boolean isExtinct();


	public Object clone();

	public boolean isRemovedOnExpiration();

	public void setRemovedOnExpiration(boolean remove);

	public boolean isRemovedOnExtinction();

	public void setRemovedOnExtinction(boolean remove);


	public boolean isAccessedOnCreate();

	public void setAccessedOnCreate(boolean accessed);

	public boolean isAccessedOnRead();

	public void setAccessedOnRead(boolean accessed);

	public boolean isAccessedOnUpdate();

	public void setAccessedOnUpdate(boolean accessed);


	public boolean isDistributed();

	public void setDistributed(boolean distributed);


	public int getFlags();

	public void setFlags(int flags);
}
