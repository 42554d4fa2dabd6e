/*
 * Declares a handler that is both the work to execute and an execution context, carrying the pool,
 * socket, subject, intent and container for one request; clear resets these for reuse.
 */
package com.hp.mw.as.services.listeners;

import com.hp.mw.as.Container;
import com.hp.mw.common.util.Executable;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;

import java.net.Socket;

import javax.security.auth.Subject;

public interface RequestHandler extends Executable, ExecutionContext {
	/**
	 * DEFAULT_PORT is the wildcard string "*", not a number.
	 */
	public static final String DEFAULT_PORT = "*";

	public void setRequestHandlerPool(RequestHandlerPool pool);
	public RequestHandlerPool getRequestHandlerPool();
	public void setSocket(Socket socket);
	public Socket getSocket();
	public void setSubject(Subject subject);
	public Subject getSubject();
	public void setIntent(Object intent);
	public Object getIntent();
	public void setContainer(Container container);
	public Container getContainer();
	public void clear();
	public void execute(ExecutionContext ec) throws ExecutionException;
}
