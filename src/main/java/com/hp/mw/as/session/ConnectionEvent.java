package com.hp.mw.as.session;

import java.util.EventObject;

/**
 * Connection state change event. Its id is one of the EVENT_ constants.
 */
public class ConnectionEvent
	extends EventObject
{
	/**
	 * Event sent when the connection has been successfully initialized.
	 */
	public static final int EVENT_INITIALIZED = 100;

	/**
	 * Event sent when the connection has successfully been shutdown.
	 */
	public static final int EVENT_CLOSED = 101;

	/**
	 * Event sent when the connection has detected an error condition.
	 */
	public static final int EVENT_ERROROCCURRED = 102;

	private int m_id;

	/**
	 * Leaves the id at 0, which matches none of the EVENT_ constants.
	 */
	public ConnectionEvent(Object source)
	{
		super(source);
	}

	public ConnectionEvent(Object source, int id)
	{
		super(source);
		m_id = id;
	}

	public int getId()
	{
		return m_id;
	}
}
