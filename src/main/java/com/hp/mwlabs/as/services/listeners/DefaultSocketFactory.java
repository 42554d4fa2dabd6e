/*
 * Wraps the platform default SocketFactory and logs an info message for each socket it creates.
 * Message id 101 is used for host and port connections, and 102 when a local address and port are
 * also bound. initialize must run before any createSocket call, because it sets the log channel
 * and the wrapped factory those methods use; before that, both are null. The properties passed in
 * are only stored.
 */
package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.SocketFactory;

/**
 * A base SocketFactory object that wraps the actual SocketFactory
 * and logs each socket it creates.
 *
 */
public class DefaultSocketFactory extends SocketFactory {
	public static final String CLASS = DefaultSocketFactory.class.getName();
	protected Properties m_props;
	protected SocketFactory m_socketFactory;
	protected LogChannel m_channel;

	/**
	 * Initializes this factory with the given properties and wraps the default SocketFactory.
	 */
	public boolean initialize(Properties props) {
		// Calling initialize again replaces both the channel and the wrapped factory.
		m_channel = LogChannelFactory.getChannel();
		this.m_props = props;
		m_socketFactory = SocketFactory.getDefault();

		return true;
	}

	public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
		// Logging happens only after creation succeeds, so a failed connect throws with nothing
		// logged; the hashCode tells this socket instance apart in the log.
		Socket socket = m_socketFactory.createSocket(host, port);

		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 101, host,
										new Integer(port),
										new Integer(socket.hashCode()));
		return socket;
	}

	public Socket createSocket(InetAddress address, int port) throws IOException {
		Socket socket = m_socketFactory.createSocket(address, port);

		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 101, address,
										new Integer(port),
										new Integer(socket.hashCode()));
		return socket;
	}

	/**
	 * This overload logs five arguments under id 102: remote address, port, local address, local
	 * port and socket hash.
	 */
	public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
		Socket socket = m_socketFactory.createSocket(address, port, clientAddress, clientPort);

		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 102, address,
										new Integer(port),
										clientAddress,
										new Integer(clientPort),
										new Integer(socket.hashCode()));
		return socket;
	}

	public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws UnknownHostException, IOException {
		Socket socket = m_socketFactory.createSocket(host, port, clientAddress, clientPort);

		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 102, host,
										new Integer(port),
										clientAddress,
										new Integer(clientPort),
										new Integer(socket.hashCode()));
		return socket;
	}

	/**
	 * Returns the default SocketFactory.
	 *
	 * @return the SocketFactory default
	 */
	public static SocketFactory getDefault() {
		// Returns the platform factory, not a DefaultSocketFactory, so sockets from it are not
		// logged; a logging factory must be constructed and initialized directly.
		return SocketFactory.getDefault();
	}
}//class DefaultSocketFactory
