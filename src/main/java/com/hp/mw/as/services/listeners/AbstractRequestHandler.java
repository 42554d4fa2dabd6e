package com.hp.mw.as.services.listeners;

public abstract class AbstractRequestHandler implements RequestHandler {
	public static final String CLASS = AbstractRequestHandler.class.getName();

	protected com.hp.mw.common.util.logging.LogChannel m_channel = com.hp.mw.common.util.logging.LogChannelFactory.getChannel();
	protected RequestHandlerPool m_requestHandlerPool = null;
	protected java.net.Socket m_socket = null;
	protected javax.security.auth.Subject m_subject = null;
	protected java.lang.Object m_intent = null;
	protected com.hp.mw.as.Container m_container = null;
	/**
	 * Both contexts are created once per handler and survive pooling. clear() empties them rather
	 * than replacing them.
	 */
	protected com.hp.mw.as.RequestContext m_requestContext = com.hp.mw.as.RequestContextFactory.getRequestContext();
	protected com.hp.mw.as.ResponseContext m_responseContext = com.hp.mw.as.ResponseContextFactory.getResponseContext();

	protected AbstractRequestHandler() {
	}

	public void setRequestHandlerPool(RequestHandlerPool requestHandlerPool) {
		m_requestHandlerPool = requestHandlerPool;
	}

	public RequestHandlerPool getRequestHandlerPool() {
		return m_requestHandlerPool;
	}

	public void setSocket(java.net.Socket socket) {
		m_socket = socket;
	}

	public java.net.Socket getSocket() {
		return m_socket;
	}

	public void setSubject(javax.security.auth.Subject s) {
		m_subject = s;
	}

	public javax.security.auth.Subject getSubject() {
		return m_subject;
	}

	public void setIntent(java.lang.Object o) {
		m_intent = o;
	}

	public java.lang.Object getIntent() {
		return m_intent;
	}

	public void setContainer(com.hp.mw.as.Container container) {
		m_container = container;
	}

	public com.hp.mw.as.Container getContainer() {
		return m_container;
	}

	public abstract void execute(com.hp.mw.common.util.ExecutionContext ec) throws com.hp.mw.common.util.ExecutionException;

	/**
	 * Drops every per-request reference, so a pooled handler keeps no socket, container or pool
	 * reachable between uses.
	 */
	public void clear() {
		m_requestHandlerPool = null;
		m_requestContext.clear();
		m_responseContext.clear();
		m_socket = null;
		m_subject = null;
		m_intent = null;
		m_container = null;
	}
	public java.lang.String toString() {
		java.lang.String str = "";
		if (getSocket() != null) {
			// The local address and port are this server's end of the connection; getInetAddress
			// is the remote client.
			str = getClass().getName() + ": Handling request from " + getSocket().getLocalAddress() + ":" + getSocket().getLocalPort() + " from client IP " + getSocket().getInetAddress();
		} else {
			str = getClass().getName() + ": no current connection";
		}
		return str;
	}

}
