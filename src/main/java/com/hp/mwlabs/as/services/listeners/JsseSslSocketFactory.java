package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.common.util.logging.LogConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory creating JSSE SSL sockets that require client
 * authentication.
 */
public class JsseSslSocketFactory extends DefaultSocketFactory {
	/**
	 * Used as the logger source name for every message this factory logs.
	 */
	public static final String CLASS = JsseSslSocketFactory.class.getName();

	private boolean m_requireClientAuth;
	private boolean m_enableSessionCreation;
	private JsseSSLContext m_jsseSSLContext;

	/**
	 * Default constructor.
	 */
	public JsseSslSocketFactory() {
		super();
	}

	/**
	 * Initializes the factory using the given properties.
	 * 
	 * <pre>
	 * PROPERTY               VALUE
	 * 
	 * enableSessionCreation  (OPTIONAL) If set to false, the SSL socket connection will
	 *                        ONLY be created if it already has a valid session.
	 *                        If the property is not found, it will be set to true.
	 *                         
	 * requireClientAuth      Always forced to true; the client connected to
	 *                        the server socket MUST supply correct authentication
	 *                        (via certificates).
	 * </pre>
	 * 
	 * The properties are also passed on to the JSSE SSL context, which
	 * supplies the socket factory. When the context's debug flag is set, the
	 * SSL socket creation details are logged with INFO severity.
	 * 
	 * @param props The properties used to configure this factory.
	 * 
	 * @return boolean <code>true</code> if the properties are valid;
	 *         <code>false</code> if any errors occur.
	 */
	@Override
	public boolean initialize(Properties props) {
		boolean success = true;
		
		// Force requireClientAuth property 
		props.setProperty(JsseSSLContext.CLIENT_AUTH, "true");
		// Set before super.initialize so that both the superclass and the JSSE context see
		// requireClientAuth=true, whatever the caller supplied. This changes the caller's
		// Properties object.
		m_requireClientAuth = true;
		
		// A superclass failure does not stop initialization. The remaining steps still run, and
		// the failure only shows in the returned flag.
		if (!super.initialize(props)) {
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 101);
			success = false;
		}

		//Save the enableSessionCreation boolean variable
		String enableSessionCreation = m_props.getProperty(JsseSSLContext.CREATE_SESSIONS);
		// An empty value counts as absent and defaults to true. Any other text except "true"
		// (case-insensitive) gives false, so "yes" disables session creation.
		if (enableSessionCreation != null && enableSessionCreation.length() > 0) {
			m_enableSessionCreation = Boolean.valueOf(enableSessionCreation).booleanValue();
		} else {
			// Default it to true if not found
			m_enableSessionCreation = true;
			m_channel.log( LogConstants.LOG_LEVEL_INFO, CLASS, 
				111,
				JsseSSLContext.CREATE_SESSIONS, "true");
				
		}
		// Initialize the JSSE SSL Context 
		m_jsseSSLContext = new JsseSSLContext();
		// The context gets the same properties, including the forced requireClientAuth. If it
		// fails, m_socketFactory is not replaced and the method returns false.
		if (m_jsseSSLContext.initialize(props)) {
			//Create a SSLSocketFactory
			m_socketFactory = m_jsseSSLContext.getSocketFactory();
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Create an SSL socket based on a host name.
	 */
	public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
		// Options are applied before the socket is returned, so every socket handed out requires
		// client authentication. The same holds for all four createSocket overloads.
		SSLSocket socket = (SSLSocket) m_socketFactory.createSocket(host, port);
		applySocketOptions(socket);
		debugSocketCreation(socket, host, port);
		return socket;
	}

	/**
	 * Create an SSL socket based on an Internet address.
	 */
	public Socket createSocket(InetAddress addr, int port) throws IOException {
		SSLSocket socket = (SSLSocket) m_socketFactory.createSocket(addr, port);
		applySocketOptions(socket);
		debugSocketCreation(socket, addr.toString(), port);
		return socket;
	}

	/**
	 * Create an SSL socket based on an Internet address and a local address.
	 */
	public Socket createSocket(InetAddress addr, int port, InetAddress localHost, int localPort)
		throws IOException {
		SSLSocket socket = (SSLSocket) m_socketFactory.createSocket(addr, port, localHost, localPort);
		applySocketOptions(socket);
		debugSocketCreation(socket, addr.toString(), port);
		return socket;
	}

	/**
	 * Create an SSL socket based on a host name and a local address.
	 */
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
		throws UnknownHostException, IOException {
		SSLSocket socket = (SSLSocket) m_socketFactory.createSocket(host, port, localHost, localPort);
		applySocketOptions(socket);
		debugSocketCreation(socket, host, port);
		return socket;
	}

	/**
	 * Returns the default SSL SocketFactory.
	 * 
	 * @return SocketFactory The SocketFactory instance.
	 */
	public static SocketFactory getDefault() {
		// Static, so it ignores this instance's settings. The platform default factory has neither
		// forced client authentication nor the session-creation setting.
		return SSLSocketFactory.getDefault();
	}

	/**
	 * Apply the loaded socket options to the specified socket.
	 * 
	 * @param socket The SSLSocket to which to apply options.
	 */
	private void applySocketOptions(SSLSocket socket) {
		// The check keeps a null socket from causing a NullPointerException here.
		if (socket != null) {
			socket.setNeedClientAuth(m_requireClientAuth);
			socket.setEnableSessionCreation(m_enableSessionCreation);
		}
	}

	/**
	 * Debug the SSL socket creation, if the SSL context's debug flag is set.
	 * 
	 * This method will log these SSL socket debug info to the log channel:
	 * 
	 * <ul>
	 * <li>Socket host and port</li>
	 * <li>Whether client authentication is required or not</li>
	 * <li>Whether session creation is enabled or not</li>
	 * <li>The type(s) of key</li>
	 * <li>The SSL protocol version</li>
	 * <li>The keystore type</li>
	 * <li>The keystore file path</li>
	 * <li>The truststore file path</li>
	 * <li>The algorithm used by remote party to trust us</li>
	 * <li>The list of supported cipher suites</li>
	 * <li>The list of enabled cipher suites</li>
	 * </ul>
	 * 
	 * @param socket
	 * @param host
	 * @param port
	 */
	private void debugSocketCreation(SSLSocket socket, String host, int port) {
		// Everything below is logged only when the context's debug flag is set. This requires
		// initialize to have created the context first.
		if (m_jsseSSLContext.isDebug()) {
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 201, host, new Integer(port));
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 202, new Boolean(m_requireClientAuth));
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 203, new Boolean(m_enableSessionCreation));
			
			// The type(s) of key
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 204,
			m_jsseSSLContext.getKeyType());
			
			// The SSL protocol version
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS,
			205, m_jsseSSLContext.getProtocolVersion());
			
			// The keystore type
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 206,
			m_jsseSSLContext.getKeyStoreType());
			
			// The keystore file path
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 207,
			m_jsseSSLContext.getKeyStoreFile());
			
			// The truststore file path
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 211,
			m_jsseSSLContext.getTrustStoreFile());
			
			// The algorithm used by remote party to trust us
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS,
			208, m_jsseSSLContext.getRemoteTrustAlgorithm());
			
			// The list of supported cipher suites
			if (socket != null) {
				// Copied into a list so that the suites are logged as one value rather than as an
				// array reference.
				String supportedCipherSuitesArray[] = socket.getSupportedCipherSuites();
				ArrayList supportedCipherSuitesList = new ArrayList();
				for (int i = 0; i < supportedCipherSuitesArray.length; i++) {
					supportedCipherSuitesList.add(supportedCipherSuitesArray[i]);
				}
				m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS,
				209, supportedCipherSuitesList);
			}
			
			// The list of enabled cipher suites
			if (socket != null) {
				String enabledCipherSuitesArray[] = socket.getEnabledCipherSuites();
				ArrayList enabledCipherSuitesList = new ArrayList();
				for (int i = 0; i < enabledCipherSuitesArray.length; i++) {
					enabledCipherSuitesList.add(enabledCipherSuitesArray[i]);
				}
				m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS,
				210, enabledCipherSuitesList);
			}
		}
	}
	
}
