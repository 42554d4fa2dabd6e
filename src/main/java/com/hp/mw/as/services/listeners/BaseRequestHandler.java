package com.hp.mw.as.services.listeners;

public class BaseRequestHandler extends AbstractRequestHandler {
	public static final String CLASS = BaseRequestHandler.class.getName();
		
	public void execute(com.hp.mw.common.util.ExecutionContext ec)  throws com.hp.mw.common.util.ExecutionException {
		long start = System.currentTimeMillis(); 
	
		try {
			// Stores the client address on the thread context under "externalinfo" before the work
			// runs.
			com.hp.mw.common.lang.ThreadContextManager.setContextProperty("externalinfo", super.m_socket.getInetAddress());
			executeImpl(ec);
		} catch(java.lang.Throwable t) {
			super.m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
			super.m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_DEBUG, t);
		} finally {
			try {
				super.m_socket.close();
			} catch(java.lang.Throwable t) {
				super.m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_WARNING, CLASS, 102);
				super.m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_DEBUG, t);
			}
			// This must come after close, because releasing clears the handler, including
			// m_socket. From here on the handler may belong to another connection.
			super.m_requestHandlerPool.releaseRequestHandler(this);
			
			long finish = System.currentTimeMillis();
			
			// The elapsed time also covers closing the socket and releasing the handler.
			super.m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_INFO, CLASS, 112, new java.lang.Long(finish - start));
		}
	}

	protected void executeImpl(com.hp.mw.common.util.ExecutionContext ec)  throws com.hp.mw.common.util.ExecutionException {

	}

}
