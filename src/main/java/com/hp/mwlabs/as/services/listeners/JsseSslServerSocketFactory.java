package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.as.services.listeners.DefaultServerSocketFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/* 
 * JSSE based SSL server socket factory.
 */
public class JsseSslServerSocketFactory extends DefaultServerSocketFactory {
	public static final String CLASS = JsseSslServerSocketFactory.class.getName();
	private boolean m_requireClientAuth;
	private boolean m_enableSessionCreation;
	private JsseSSLContext m_jsseSSLContext;

	/* (non-Javadoc)
	 * @see com.hp.mw.as.services.listeners.DefaultServerSocketFactory#initialize(java.util.Properties)
	 */
	public boolean initialize(Properties props) {
		boolean isOk = true;
		// Processing continues after a base failure so that all configuration errors are logged in
		// one pass. super.initialize must run first because it supplies m_props and m_channel.
		if (!super.initialize(props)) {
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 101); // Fatal error: basic server socket not properly configured.
			isOk = false;
		}

		// REQUIRE CLIENT AUTHENTICATION
		String clientAuth = m_props.getProperty(JsseSSLContext.CLIENT_AUTH);
		if (clientAuth != null && clientAuth.length() > 0) {
			m_requireClientAuth = Boolean.valueOf(clientAuth).booleanValue();		
		} else {
			m_requireClientAuth = false;
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, JsseSSLContext.CLIENT_AUTH, "false"); // property {0} not set - setting default value to {1}		
		}
		
		// ENABLE SESSION CREATION 
		// Note: for SSL on Socket
		String sessions = m_props.getProperty(JsseSSLContext.CREATE_SESSIONS);
		if (sessions != null && sessions.length() > 0) {
			m_enableSessionCreation = Boolean.valueOf(sessions).booleanValue();		
		} else {
			m_enableSessionCreation = true;
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, JsseSSLContext.CREATE_SESSIONS, "true"); // property {0} not set - setting default value to {1}		
		}

		m_jsseSSLContext = new JsseSSLContext();

		// The base factory is replaced by the SSL one only when the context initialises.
		if (m_jsseSSLContext.initialize(props)) {
			m_serverSocketFactory = m_jsseSSLContext.getServerSocketFactory();
		} else {
			isOk = false;
		}

		return isOk;
	}
	
	public ServerSocket createServerSocket(int port) throws IOException {
		// The cast holds only when m_serverSocketFactory came from the SSL context, which
		// initialize installs on success.
		SSLServerSocket sock = (SSLServerSocket) m_serverSocketFactory.createServerSocket(port);
		applySocketOptions(sock);
		// Logs the requested port, so a request for port 0 logs 0, not the port actually bound.
		debugSocketCreation(sock, port);
		return sock;
	}

	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		SSLServerSocket sock = (SSLServerSocket) m_serverSocketFactory.createServerSocket(port, backlog);
		applySocketOptions(sock);
		debugSocketCreation(sock, port);
		return sock;
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
		SSLServerSocket sock = (SSLServerSocket) m_serverSocketFactory.createServerSocket(port, backlog, bindAddr);
		applySocketOptions(sock);
		debugSocketCreation(sock, port);
		return sock;
	}

	/**
	 * @return ServerSocketFactory - the default for the SSLServerSocketFactory class
	 */
	public static ServerSocketFactory getDefault() {
		return SSLServerSocketFactory.getDefault();
	}

	private void applySocketOptions(SSLServerSocket sock) {		
		if (sock != null) {
			// Requiring client auth needs trust managers; JsseSSLContext builds them from the same
			// requireClientAuth key.
			sock.setNeedClientAuth(m_requireClientAuth);
			sock.setEnableSessionCreation(m_enableSessionCreation);
		}
	}

	private void debugSocketCreation(SSLServerSocket sock, int port) {		
		// Controlled by the javax.net.debug property, not by the log channel's level.
		if (m_jsseSSLContext.isDebug()) {
			// Print out all info if possible
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 201, new Integer(port));  // Creating SSL/TLS internal socket on port {0} 
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 202, new Boolean(m_requireClientAuth));  // Requires clientAuthentication: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 203, new Boolean(m_enableSessionCreation));  // Enable session creation: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 204, m_jsseSSLContext.getKeyType());  // SSL Key type: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 205, m_jsseSSLContext.getProtocolVersion());  // SSL Protocol: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 206, m_jsseSSLContext.getKeyStoreType());  // SSL Keystore type: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 207, m_jsseSSLContext.getKeyStoreFile());  // SSL Keystore file: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 211, m_jsseSSLContext.getTrustStoreFile());  // SSL Truststore file: {0}
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 208, m_jsseSSLContext.getRemoteTrustAlgorithm());  // Authorizing remote client using algorithm type: {0}
			
			if (sock != null) {
				// Supported suites are all the suites the provider offers; enabled suites are the
				// subset this socket will actually negotiate.
				String [] ss = sock.getSupportedCipherSuites();
				ArrayList arl = new ArrayList();
				for (int i=0; i <ss.length; i++) {
					arl.add(ss[i]);
				}
				m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 209, arl);  // write out supported cipher suites
			}
			if (sock != null) {
				String [] cs = sock.getEnabledCipherSuites();
				ArrayList arl = new ArrayList();
				for (int i=0; i <cs.length; i++) {
					arl.add(cs[i]);
				}
				m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 210, arl);  // write out enabled cipher suites
			}
		}
	}

}
