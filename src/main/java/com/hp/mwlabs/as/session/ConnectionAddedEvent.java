package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionManagerEvent;

/**
 * The event fired when a new connection is added.
 */
public class ConnectionAddedEvent extends SessionManagerEvent {

    /**
     * Initializes this event with a SessionManger instance and a connection.
     * 
     * @param source the source SessionManager
     * @param connection the new connection
     */
	public ConnectionAddedEvent(SessionManager source, SessionManagerConnection connection) {
		// Carries the manager as the event source and the newly added connection, both passed
		// unchanged to SessionManagerEvent.
		super(source, connection);
	}
}
