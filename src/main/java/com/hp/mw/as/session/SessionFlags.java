/*
 * Packs ten session behaviour options into one int bit mask, with a named single-bit constant for
 * each option. The boolean accessors test or toggle just their own bit, mostly through the private
 * setFlag and getFlag helpers, and leave the other bits alone. setMask and getMask read or replace
 * the whole mask at once, so a full set of options can be copied in one call.
 */
package com.hp.mw.as.session;

import java.io.Serializable;

public class SessionFlags
	implements Serializable
{
	/**
	 * Each constant is a distinct single bit, so options combine with |; for example
	 * ACCESS_ON_CREATE | REMOVE_ON_EXPIRE gives 0x09.
	 */
	public static final int ACCESS_ON_CREATE          = 0x01;
	public static final int ACCESS_ON_READ            = 0x02;
	public static final int ACCESS_ON_UPDATE          = 0x04;
	public static final int REMOVE_ON_EXPIRE          = 0x08;
	public static final int REMOVE_ON_EXTINCTION      = 0x10;
	public static final int NOTIFY_ON_EXPIRE          = 0x20;
	public static final int NOTIFY_ON_EXTINCTION      = 0x40;
	public static final int SUPPRESS_NOTIFYLOCKED     = 0x80;
	public static final int GET_FINDS_EXPIRED         = 0x100;
	public static final int NOTIFY_ON_INVALIDATION    = 0x200;

	private int m_flags;

	public SessionFlags()
	{
	}

	public SessionFlags(int flags)
	{
		m_flags = flags;
	}

	/**
	 * Replaces every bit at once, unlike the per-option setters, which touch only their own bit.
	 */
	public void setMask(int flags)
	{
		m_flags = flags;
	}

	public int getMask()
	{
		return m_flags;
	}

	public boolean isNotifyOnExpire()
	{
		return getFlag(NOTIFY_ON_EXPIRE);
	}

	public void setNotifyOnExpire(boolean flag)
	{
		setFlag(NOTIFY_ON_EXPIRE, flag);
	}

	public boolean isNotifyOnExtinction()
	{
		return getFlag(NOTIFY_ON_EXTINCTION);
	}

	public void setNotifyOnExtinction(boolean flag)
	{
		setFlag(NOTIFY_ON_EXTINCTION, flag);
	}

	public boolean isNotifyOnInvalidation()
	{
		return getFlag(NOTIFY_ON_INVALIDATION);
	}

	public void setNotifyOnInvalidation(boolean notifyOnInvalidation)
	{
		setFlag(NOTIFY_ON_INVALIDATION, notifyOnInvalidation);
	}


	public boolean isSuppressNotificationsOnLockedSessions()
	{
		return getFlag(SUPPRESS_NOTIFYLOCKED);
	}

	public void setSuppressNotificationsOnLockedSessions(boolean flag)
	{
		setFlag(SUPPRESS_NOTIFYLOCKED, flag);
	}

	public boolean isGetFindsExpiredSessions()
	{
		return getFlag(GET_FINDS_EXPIRED);
	}

	public void setGetFindsExpiredSessions(boolean flag)
	{
		setFlag(GET_FINDS_EXPIRED, flag);
	}

	public boolean isAccessSessionOnCreate()
	{
		return getFlag(ACCESS_ON_CREATE);
	}

	public void setAccessSessionOnCreate(boolean accessed)
	{
		setFlag(ACCESS_ON_CREATE, accessed);
	}

	public boolean isAccessSessionOnUpdate()
	{
		// Tests the bit inline instead of through getFlag; the result is the same.
		return (m_flags & ACCESS_ON_UPDATE) != 0;
	}

	public void setAccessSessionOnUpdate(boolean accessed)
	{
		setFlag(ACCESS_ON_UPDATE, accessed);
	}

	public boolean isAccessSessionOnRead()
	{
		return getFlag(ACCESS_ON_READ);
	}

	public void setAccessSessionOnRead(boolean accessed)
	{
		setFlag(ACCESS_ON_READ, accessed);
	}


	public boolean isRemoveSessionOnExpiration()
	{
		return getFlag(REMOVE_ON_EXPIRE);
	}

	public void setRemoveSessionOnExpiration(boolean remove)
	{
		setFlag(REMOVE_ON_EXPIRE, remove);
	}

	public boolean isRemoveSessionOnExtinction()
	{
		return getFlag(REMOVE_ON_EXTINCTION);
	}

	public void setRemoveSessionOnExtinction(boolean flag)
	{
		setFlag(REMOVE_ON_EXTINCTION, flag);
	}


	/**
	 * The long argument works because the compound assignment narrows the result back to int. With
	 * set false, ~flag clears only that bit: a mask of 0x28 with flag 0x20 becomes 0x08.
	 */
	private final void setFlag(long flag, boolean set)
	{
		if(set)
		{
			m_flags |= flag;
		}
		else
		{
			m_flags &= (~flag);
		}
	}

	private final boolean getFlag(long flag)
	{
		return ((m_flags & flag) != 0);
	}

}
