/*
 * Session lifecycle event whose numeric id is set afterwards by package code, so a freshly built
 * event reports 0, which matches none of the constants.
 */
package com.hp.mw.as.session;

import java.util.EventObject;

public class SessionEvent extends EventObject
{
	public static final int ACTIVATED = 100;
	public static final int PASSIVATED = 101;
	public static final int EXPIRED = 500;
	public static final int INVALIDATED = 501;
	public static final int REMOVED = 502;

	private int m_eventId;

	public SessionEvent(Object source)
	{
		super(source);
	}

	void setEventId(int id)
	{
		m_eventId = id;
	}

	public int getEventId()
	{
		return m_eventId;
	}
}
