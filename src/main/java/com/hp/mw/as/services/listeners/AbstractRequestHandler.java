/*
 * Holds the state a pooled handler needs for one request: its pool, the accepted socket, a
 * subject, an intent and a container, plus one request and one response context. The setters load
 * this state before execute, which subclasses supply, and clear resets it so the handler can be
 * reused.
 */
package com.hp.mw.as.services.listeners;

import com.hp.mw.as.Container;
import com.hp.mw.as.RequestContext;
import com.hp.mw.as.RequestContextFactory;
import com.hp.mw.as.ResponseContext;
import com.hp.mw.as.ResponseContextFactory;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;

import java.net.Socket;

import javax.security.auth.Subject;

public abstract class AbstractRequestHandler implements RequestHandler {
	public static final String CLASS = AbstractRequestHandler.class.getName();

	protected LogChannel m_channel = LogChannelFactory.getChannel();
	protected RequestHandlerPool m_requestHandlerPool = null;
	protected Socket m_socket = null;
	protected Subject m_subject = null;
	protected Object m_intent = null;
	protected Container m_container = null;
	/**
	 * Both contexts are built once per handler through the factories and kept for its whole life;
	 * clear empties them rather than replacing them.
	 */
	protected RequestContext m_requestContext = RequestContextFactory.getRequestContext();
	protected ResponseContext m_responseContext = ResponseContextFactory.getResponseContext();

	protected AbstractRequestHandler() {
	}

	public void setRequestHandlerPool(RequestHandlerPool requestHandlerPool) {
		m_requestHandlerPool = requestHandlerPool;
	}

	public RequestHandlerPool getRequestHandlerPool() {
		return m_requestHandlerPool;
	}

	public void setSocket(Socket socket) {
		m_socket = socket;
	}

	public Socket getSocket() {
		return m_socket;
	}

	public void setSubject(Subject s) {
		m_subject = s;
	}

	public Subject getSubject() {
		return m_subject;
	}

	public void setIntent(Object o) {
		m_intent = o;
	}

	public Object getIntent() {
		return m_intent;
	}

	public void setContainer(Container container) {
		m_container = container;
	}

	public Container getContainer() {
		return m_container;
	}

	public abstract void execute(ExecutionContext ec) throws ExecutionException;

	/**
	 * Nulls every per-request reference, including the pool, so it must run only once the handler
	 * is finished with them; RequestHandlerPool.releaseRequestHandler calls it before returning
	 * the handler to the pool.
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
	/**
	 * Reports the local address and port that accepted the connection and the client's address, or
	 * says there is no connection when the socket is null.
	 */
	public String toString() {
		String str = "";
		if (getSocket() != null) {
			str = getClass().getName() + ": Handling request from " + getSocket().getLocalAddress() + ":" + getSocket().getLocalPort() + " from client IP " + getSocket().getInetAddress();
		} else {
			str = getClass().getName() + ": no current connection";
		}
		return str;
	}

}
