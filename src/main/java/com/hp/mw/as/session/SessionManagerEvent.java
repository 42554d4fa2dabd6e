/*
 * Event carrying a reference to a SessionManager alongside its source, returned by
 * getSessionManager.
 */
package com.hp.mw.as.session;

import java.util.EventObject;

public class SessionManagerEvent extends EventObject
{
	SessionManager m_manager;
	int m_count;

	public SessionManagerEvent(SessionManager manager, Object source)
	{
		super(source);
		m_manager = manager;
	}

	public SessionManager getSessionManager()
	{
		return m_manager;
	}
}
