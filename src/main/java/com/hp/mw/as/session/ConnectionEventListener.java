package com.hp.mw.as.session;

/**
 * Event listener to receive events related to the state of a connection,
 * such as its initialization, closing or error conditions.
 */
public interface ConnectionEventListener
{
	/**
	 * Called when the connection has been successfully initialized.
	 */
	void connectionInitialized(ConnectionEvent event);

	/**
	 * Called when the connection has been closed.
	 */
	void connectionClosed(ConnectionEvent event);

	/**
	 * Called when the connection has detected an error condition.
	 */
	void connectionErrorOccurred(ConnectionEvent event);
}
