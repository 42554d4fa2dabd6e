/*
 * Single callback through which SessionManagerEvent instances reach a listener.
 */
package com.hp.mw.as.session;

public interface SessionManagerEventListener
{
	void sessionManagerEvent(SessionManagerEvent e);
}
