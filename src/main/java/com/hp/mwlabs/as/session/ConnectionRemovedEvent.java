package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionManagerEvent;

/**
 * The event fired when a connection is removed.
 */
public class ConnectionRemovedEvent extends SessionManagerEvent {

    /**
     * Initializes this event with a SessionManger instance and the removed connection.
     * 
     * @param source the source SessionManager
     * @param connection the removed connection
     */
	public ConnectionRemovedEvent(SessionManager source, SessionManagerConnection connection) {
		// Carries the manager as the event source and the removed connection, both passed
		// unchanged to SessionManagerEvent.
		super(source, connection);
	}
}
