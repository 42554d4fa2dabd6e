package com.hp.mw.as.services.listeners;

/**
 * clear() must drop all per-request state, because the pool calls it before the handler is reused.
 */
public interface RequestHandler extends com.hp.mw.common.util.Executable, com.hp.mw.common.util.ExecutionContext {
	public static final java.lang.String DEFAULT_PORT = "*";

	public void setRequestHandlerPool(RequestHandlerPool pool);
	public RequestHandlerPool getRequestHandlerPool();
	public void setSocket(java.net.Socket socket);
	public java.net.Socket getSocket();
	public void setSubject(javax.security.auth.Subject subject);
	public javax.security.auth.Subject getSubject();
	public void setIntent(java.lang.Object intent);
	public java.lang.Object getIntent();
	public void setContainer(com.hp.mw.as.Container container);
	public com.hp.mw.as.Container getContainer();
	public void clear();
	public void execute(com.hp.mw.common.util.ExecutionContext ec) throws com.hp.mw.common.util.ExecutionException;
}
