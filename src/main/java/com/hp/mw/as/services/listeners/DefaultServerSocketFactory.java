package com.hp.mw.as.services.listeners;

import javax.net.ServerSocketFactory;

public class DefaultServerSocketFactory extends javax.net.ServerSocketFactory {
	public static final String CLASS = DefaultServerSocketFactory.class.getName();
	
	protected java.util.Properties m_props = null;
	protected ServerSocketFactory m_serverSocketFactory = null;
	protected com.hp.mw.common.util.logging.LogChannel m_channel = null;

	/**
	 * Must run before any createServerSocket call; until then the delegate and the log channel are
	 * null. Always returns true.
	 */
	public boolean initialize(java.util.Properties props) {
		m_channel = com.hp.mw.common.util.logging.LogChannelFactory.getChannel();
		m_props = props;
		m_serverSocketFactory = javax.net.ServerSocketFactory.getDefault();
		return true;
	}

	public java.net.ServerSocket createServerSocket(int port) throws java.io.IOException {
		// Each create method delegates to the platform default factory and logs the socket's
		// hashCode, so later log lines can be tied to this socket.
		java.net.ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port);
		m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_INFO, CLASS, 101, new java.lang.Integer(port), new java.lang.Integer(serverSocket.hashCode()));
		return serverSocket;
	}

	public java.net.ServerSocket createServerSocket(int port, int backlog) throws java.io.IOException {
		java.net.ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port, backlog);
		m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_INFO, CLASS, 102, new java.lang.Integer(port), new java.lang.Integer(backlog), new java.lang.Integer(serverSocket.hashCode()));
		return serverSocket;
	}

	public java.net.ServerSocket createServerSocket(int port, int backlog, java.net.InetAddress inetAddress) throws java.io.IOException {
		java.net.ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port, backlog, inetAddress);
		m_channel.log(com.hp.mw.common.util.logging.LogConstants.LOG_LEVEL_INFO, CLASS, 103, new java.lang.Integer(port), new java.lang.Integer(backlog), inetAddress, new java.lang.Integer(serverSocket.hashCode()));	
		return serverSocket;
	}

	/**
	 * This static method hides the superclass one and returns the platform default factory, not an
	 * instance of this class.
	 */
	public static javax.net.ServerSocketFactory getDefault() {
		return javax.net.ServerSocketFactory.getDefault();
	}

}
