/*
 * Wraps the platform's default ServerSocketFactory so that each server socket it creates is logged
 * with its port, any backlog and bind address, and the socket's hash code. initialize must run
 * first, because it sets the log channel and the delegate that every createServerSocket call uses.
 */
package com.hp.mw.as.services.listeners;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import javax.net.ServerSocketFactory;

public class DefaultServerSocketFactory extends ServerSocketFactory {
	public static final String CLASS = DefaultServerSocketFactory.class.getName();
	
	protected Properties m_props = null;
	protected ServerSocketFactory m_serverSocketFactory = null;
	protected LogChannel m_channel = null;

	/**
	 * Stores the properties without reading them and always returns true; calling a create method
	 * before this throws NullPointerException, since the delegate and channel are still null.
	 */
	public boolean initialize(Properties props) {
		m_channel = LogChannelFactory.getChannel();
		m_props = props;
		m_serverSocketFactory = ServerSocketFactory.getDefault();
		return true;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port);
		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 101, new Integer(port), new Integer(serverSocket.hashCode()));
		return serverSocket;
	}

	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port, backlog);
		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 102, new Integer(port), new Integer(backlog), new Integer(serverSocket.hashCode()));
		return serverSocket;
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress inetAddress) throws IOException {
		ServerSocket serverSocket = m_serverSocketFactory.createServerSocket(port, backlog, inetAddress);
		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 103, new Integer(port), new Integer(backlog), inetAddress, new Integer(serverSocket.hashCode()));	
		return serverSocket;
	}

	/**
	 * This static method returns the platform default rather than a DefaultServerSocketFactory, so
	 * a factory obtained from it does no logging.
	 */
	public static ServerSocketFactory getDefault() {
		return ServerSocketFactory.getDefault();
	}

}
