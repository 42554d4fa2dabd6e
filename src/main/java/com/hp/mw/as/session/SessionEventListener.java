/*
 * Callbacks for idle expiry, invalidation, passivation and activation of a session, each given a
 * SessionEvent.
 */
package com.hp.mw.as.session;

public interface SessionEventListener
{
	void sessionIdleExpired(SessionEvent e);
	void sessionInvalidated(SessionEvent e);
	void sessionPassivated(SessionEvent e);
	void sessionActivated(SessionEvent e);
}
