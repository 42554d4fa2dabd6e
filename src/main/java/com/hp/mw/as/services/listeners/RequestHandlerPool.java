package com.hp.mw.as.services.listeners;

import com.hp.mw.as.AbstractPool;
import com.hp.mw.as.Container;

import org.w3c.dom.Document;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;

public final class RequestHandlerPool extends AbstractPool {
	public static final String CLASS = RequestHandlerPool.class.getName();
	public static final String PROPERTY_KEEP_ALIVE_SOCKET_LIST = "$KEEP_ALIVE_SOCKET_LIST$";
	public static final String PROPERTY_SCHEDULER = "$SCHEDULER$";
	public static final String PROPERTY_REQUEST_TIMEOUT = "$REQUEST_TIMEOUT$";
	public static final String PROPERTY_SOCKET_SO_TIMEOUT = "$SOCKET_SO_TIMEOUT$";
	public static final String PROPERTY_CONTAINER = "$CONTAINER$";
	public static final String PROPERTY_REQUEST_CONTEXT_POOL = "$REQUEST_CONTEXT_POOL$";
	public static final String PROPERTY_RESPONSE_CONTEXT_POOL = "$RESPONSE_CONTEXT_POOL$";

	private HashMap m_properties = new HashMap();
	private Document m_configuration = null;
	private String m_serverName = null;

	public RequestHandlerPool(Class objClass) {
		this(objClass, null);
	}

	public RequestHandlerPool(Class objClass, Document configuration) {
		super(objClass);
		m_configuration = configuration;
	}

	/**
	 * Makes a deep Clone of the configuration document and returns it.
	 * @return A deep clone of the configuration document.
	 */
	public Document cloneConfiguration() {
		// This is a deep copy, so callers can change it without touching the shared document. A
		// configuration is required; after the one-argument constructor this throws
		// NullPointerException.
		return (Document)m_configuration.cloneNode(true);
	}

	public synchronized void setProperty(String propertyName, Object value) {
		// A null value removes the key, so hasProperty returns false afterwards.
		if(value != null) {
			m_properties.put(propertyName, value);
		} else {
			m_properties.remove(propertyName);
		}
	}

	public synchronized Object getProperty(String propertyName) {
		return m_properties.get(propertyName);
	}

	public synchronized void setProperties(HashMap p) {
		// Replaces the map itself; later property calls act on the caller's map.
		m_properties = p;
	}

	public synchronized HashMap getProperties() {
		// Returns the live map, not a copy.
		return m_properties;
	}

	public synchronized void removeProperty(String propertyName) {
		m_properties.remove(propertyName);
	}

	public synchronized boolean hasProperty(String propertyName) {
		return m_properties.containsKey(propertyName);
	}

	public synchronized Iterator getPropertyNames() {
		// The iterator reads the live key set after the lock has been released.
		return m_properties.keySet().iterator();
	}

	public final RequestHandler acquireRequestHandler(Socket socket, Container container) {
		RequestHandler requestHandler = (RequestHandler)acquireObject();
		// The handler keeps this pool so it can release itself when done. Subject and intent are
		// reset explicitly for each new connection.
		requestHandler.setRequestHandlerPool(this);
		requestHandler.setSocket(socket);
		requestHandler.setSubject(null);
		requestHandler.setIntent(null);
		requestHandler.setContainer(container);
		return requestHandler;
	}

	public final void releaseRequestHandler(RequestHandler requestHandler) {
		if (requestHandler != null) {
			// Clearing before release keeps the last connection's socket and contexts out of the
			// next acquirer's hands. A null handler is ignored.
			requestHandler.clear();
			releaseObject(requestHandler);
		}
	}

	/**
	 * Sets the name of the server instance that this RequestHandlerPool is in.
	 * The name can only be set while none is set yet or when it equals the current one.
	 *
	 * @param name The name of the server instance
	 *
	 * @return true if the name was set, false if another name is already associated
	 */
	public boolean setServerName(String name) {
		boolean associated = false;
		// Example: with "a" set, setServerName("a") returns true and setServerName("b") returns
		// false. While no name is set, null is accepted and leaves it unset.
		if( (this.m_serverName == null) || (this.m_serverName.equals(name)) ) {
			this.m_serverName = name;
			associated = true;
		}

		return associated;
	}

	/**
	 * Returns the name of the server instance that this RequestHandlerPool is associated with 
	 *
	 * @return The name of the server instance. Null if there is no associated server instance 
	 */
	public String getServerName () {
		return this.m_serverName;
	}

}
