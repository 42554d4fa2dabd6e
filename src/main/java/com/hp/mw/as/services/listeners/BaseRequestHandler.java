/*
 * Runs one request by timing the subclass work in executeImpl, then always closing the socket,
 * returning the handler to its pool and logging the elapsed milliseconds.
 */
package com.hp.mw.as.services.listeners;

import com.hp.mw.common.lang.ThreadContextManager;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.logging.LogConstants;

public class BaseRequestHandler extends AbstractRequestHandler {
	public static final String CLASS = BaseRequestHandler.class.getName();
		
	public void execute(ExecutionContext ec)  throws ExecutionException {
		long start = System.currentTimeMillis(); 
	
		try {
			ThreadContextManager.setContextProperty("externalinfo", m_socket.getInetAddress());
			executeImpl(ec);
		} catch(Throwable t) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, t);
		} finally {
			try {
				m_socket.close();
			} catch(Throwable t) {
				m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 102);
				m_channel.log(LogConstants.LOG_LEVEL_DEBUG, t);
			}
			// Release clears the socket and pool fields, so only the timing log, which needs
			// neither, follows it.
			m_requestHandlerPool.releaseRequestHandler(this);
			
			long finish = System.currentTimeMillis();
			
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 112, new Long(finish - start));
		}
	}

	protected void executeImpl(ExecutionContext ec)  throws ExecutionException {

	}

}
