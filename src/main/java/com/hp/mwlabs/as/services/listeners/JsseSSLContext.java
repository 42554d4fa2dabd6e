package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Builds one JSSE SSLContext from listener properties and hands out its socket factories; the
 * getters report the settings it was built with.
 */
public class JsseSSLContext {
	public static final String CLASS = JsseSSLContext.class.getName();
	public static final String PROTOCOL_VERSION = "protocolVersion";
	public static final String TRUST_ALGORITHM = "remoteTrustAlgorithm";
	public static final String KEYSTORE_PASSWORD_AS_KEYPASS = "useKeyStorePassAsKeyPass";
	public static final String CLIENT_AUTH = "requireClientAuth";
	public static final String CREATE_SESSIONS = "enableSessionCreation";
	public static final String KEY_TYPE = "keyType";
	public static final String KEY_PASSWORD = "keyPass";
	public static final String KEYSTORE_TYPE = "keyStoreType";
	public static final String KEYSTORE_FILE = "keyStoreFile";
	public static final String KEYSTORE_PASSWORD = "keyStorePassword";
	public static final String TRUSTSTORE_FILE = "trustStoreFile";
	public static final String TRUSTSTORE_PASSWORD = "trustStorePassword";
	public static final String DEBUG = "javax.net.debug";
	public static final String PROXY_HOST = "proxyHost";
	public static final String PROXY_PORT = "proxyPort";

	
	/**
	 * The first entry of each list is the default that setDefaults installs.
	 */
	public static final String[] JSSE_PROTOCOLS = {"TLS", "TLSv1", "SSL", "SSLv1", "SSLv2", "SSLv3" }; 
	public static final String[] JSSE_KEYSTORES = {"JKS", "PKCS12", "pkcs12" };
	public static final String[] JSSE_TRUSTALGORITHMS = {"SunX509"};
	public static final String[] JSSE_KEYS = {"SunX509"};
	private LogChannel m_channel;
	private boolean m_initialized = false;

	private SSLContext m_SSLContext;
	private Properties m_props;
	private String m_remoteTrustAlgorithm;
	private String m_protocolVersion;
	private String m_keyStoreType;
	private String m_keyType;
	private char[] m_keyStorePassword;
	private char[] m_trustStorePassword;
	private char[] m_keyPass;
	private boolean m_requireClientAuth;
	private boolean m_enableSessionCreation;
	private boolean m_useKeyStorePassAsKeyPass;
	private URL m_keyStoreFile;
	private URL m_trustStoreFile; 
	private String m_debug; // debug mode

	/**
	 * Runs before initFromProps, so a property that is absent or not in its list keeps these
	 * values.
	 */
	private void setDefaults() {
		m_keyStoreType = JSSE_KEYSTORES[0];
		m_protocolVersion = JSSE_PROTOCOLS[0];
		m_keyType = JSSE_KEYS[0];
		m_remoteTrustAlgorithm = JSSE_TRUSTALGORITHMS[0];
		m_useKeyStorePassAsKeyPass = true;
		m_enableSessionCreation = true;
		m_requireClientAuth = false;
		m_debug = null;
	}
	
	/**
	 * Once a call succeeds, later calls return true without rereading props; after a failure, the
	 * next call starts over with the new props.
	 */
	public boolean initialize(Properties props) {
		if (!m_initialized) {
			// The channel must exist before initFromProps, which logs on every property.
			m_channel = LogChannelFactory.getChannel();
			m_props = props;
			setDefaults();
			// A property error skips building the SSL context entirely, so initialize returns
			// false.
			if (!initFromProps()) { 
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 102);	// Fatal error: JSseSSLFactory not properly configured.
			} else {
				m_initialized = initSSLContext();
			}
		}
		return m_initialized;
	}
	
	private boolean initFromProps() {
		boolean isOk = true;
		// Holds every property name, including names from the Properties defaults chain. Each
		// recognised key is removed as it is handled, and whatever is left is logged as
		// unrecognised. Removing a name that was never set does nothing.
		ArrayList list = new ArrayList();
		// Default/implicit properties
		Enumeration names = m_props.propertyNames();
		while (names.hasMoreElements()) {
			list.add(names.nextElement());
		}
	
		// KEYSTORE FILE
		String keystoreFile = m_props.getProperty(KEYSTORE_FILE);
		// A missing or empty keystore URL is logged but does not fail here; initSSLContext then
		// builds no key managers.
		if (keystoreFile != null && keystoreFile.length() > 0) {
			try {
				m_keyStoreFile = new URL(keystoreFile);
				// The key is removed only when the URL parses, so a malformed value is also
				// reported as unrecognised.
				list.remove(KEYSTORE_FILE);
			} catch (MalformedURLException e) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 104, keystoreFile);  // Fatal error: Invalid keystore file url: {0}
				m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
				isOk = false;
			}
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 104, keystoreFile);  // Fatal error: Invalid keystore file url: {0}			
		}

		// TRUSTSTORE FILE -- not required for server (unless client auth)
		String truststoreFile = m_props.getProperty(TRUSTSTORE_FILE);
		if (truststoreFile != null && truststoreFile.length() > 0) {
			try {
				m_trustStoreFile = new URL(truststoreFile);
				list.remove(TRUSTSTORE_FILE);
			} catch (MalformedURLException e) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 105, truststoreFile);  // Fatal error: Invalid truststore file url: {0}
				m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
				isOk = false;
			}
		}
	
		// KEYSTORE PASSWORD
		String keystorePass = m_props.getProperty(KEYSTORE_PASSWORD);
		// A missing password is logged without failing; the keystore is then loaded with a null
		// password.
		if (keystorePass != null && keystorePass.length() > 0) {
			m_keyStorePassword = keystorePass.toCharArray();
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 113);  // Fatal error: keystore password must be supplied
		}
		list.remove(KEYSTORE_PASSWORD);
		
		// TRUSTSTORE PASSWORD	
		String trustStore = m_props.getProperty(TRUSTSTORE_PASSWORD);
		if (trustStore != null && trustStore.length() > 0) {
			m_trustStorePassword = trustStore.toCharArray();
		}
		list.remove(TRUSTSTORE_PASSWORD);

		// KEY PASSWORD
		String keyPass = m_props.getProperty(KEY_PASSWORD);
		if (keyPass != null && keyPass.length() > 0) {
			m_keyPass = keyPass.toCharArray();
		}
		list.remove(KEY_PASSWORD);

		// KEYSTORE TYPE
		String keystoreType = m_props.getProperty(KEYSTORE_TYPE);
		if (keystoreType != null && keystoreType.length() > 0) {
			// Matching is exact and case-sensitive, e.g. "jks" is not accepted. A value not in the
			// list leaves the default in place.
			for (int i=0; i <JSSE_KEYSTORES.length; i++) {
				if (keystoreType.equals(JSSE_KEYSTORES[i])) {
					m_keyStoreType = keystoreType;
				}
			}
			if (m_keyStoreType == null) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 106, keystoreType);  // Fatal error: Invalid keystore type: {0}
				isOk = false;
			}
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, KEYSTORE_TYPE, JSSE_KEYSTORES[0]);	// property {0} not set - setting default value to {1} 
		}
		list.remove(KEYSTORE_TYPE);

		// PROTOCOL VERSION
		String protocol =  m_props.getProperty(PROTOCOL_VERSION);
		if (protocol != null && protocol.length() > 0) {
			for (int i=0; i <JSSE_PROTOCOLS.length; i++) {
				if (protocol.equals(JSSE_PROTOCOLS[i])) {
					m_protocolVersion = protocol;
				}
			}
			if (m_protocolVersion == null) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 107, protocol);  // Fatal error: Invalid SSL protocol version: {0}
				isOk = false;
			}
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, PROTOCOL_VERSION, JSSE_PROTOCOLS[0]); // property {0} not set - setting default value to {1}		
		}
		list.remove(PROTOCOL_VERSION);

		// KEY TYPE
		String keyType = m_props.getProperty(KEY_TYPE);
		if (keyType != null && keyType.length() > 0) {
			for (int i=0; i <JSSE_KEYS.length; i++) {
				if (keyType.equals(JSSE_KEYS[i])) {
					m_keyType = keyType;
				}
			}
			if (m_keyType == null) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 108, keyType);  // Fatal error: Invalid key type: {0} 
				isOk = false;
			}
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, KEY_TYPE, JSSE_KEYS[0]); // property {0} not set - setting default value to {1}		
		}
		list.remove(KEY_TYPE);

		// REMOTE CLIENT TRUST ALGORITHM
		String trustAlgorithm = m_props.getProperty(TRUST_ALGORITHM);
		if (trustAlgorithm != null && trustAlgorithm.length() > 0) {
			for (int i=0; i <JSSE_TRUSTALGORITHMS.length; i++) {
				if (trustAlgorithm.equals(JSSE_TRUSTALGORITHMS[i])) {
					m_remoteTrustAlgorithm = trustAlgorithm;
				}
			}
			if (m_remoteTrustAlgorithm == null) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 109, trustAlgorithm);  // Fatal error: Invalid trust algorithm: {0}
				isOk = false;
			}
		} else {
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, TRUST_ALGORITHM, JSSE_TRUSTALGORITHMS[0]); // property {0} not set - setting default value to {1}		
		}
		list.remove(TRUST_ALGORITHM);

		// REQUIRE CLIENT AUTHENTICATION
		String clientAuth = m_props.getProperty(CLIENT_AUTH);
		if (clientAuth != null && clientAuth.length() > 0) {
			// Boolean.valueOf is true only for "true" in any case; "yes" or "1" give false.
			m_requireClientAuth = Boolean.valueOf(clientAuth).booleanValue();		
		} else {
			m_requireClientAuth = false;
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, CLIENT_AUTH, "false"); // property {0} not set - setting default value to {1}		
		}
		list.remove(CLIENT_AUTH);
		
		// USE KEYSTORE PASSWORD FOR KEY PASSWORD
		String passAsKey = m_props.getProperty(KEYSTORE_PASSWORD_AS_KEYPASS);
		if (passAsKey != null && passAsKey.length() > 0) {
			m_useKeyStorePassAsKeyPass = Boolean.valueOf(passAsKey).booleanValue();		
		} else {
			m_useKeyStorePassAsKeyPass = true;
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, KEYSTORE_PASSWORD_AS_KEYPASS, "true"); // property {0} not set - setting default value to {1}		
		}
		list.remove(KEYSTORE_PASSWORD_AS_KEYPASS);
		
		// ENABLE SESSION CREATION 
		// Note: for SSL on Socket
		String sessions = m_props.getProperty(CREATE_SESSIONS);
		if (sessions != null && sessions.length() > 0) {
			m_enableSessionCreation = Boolean.valueOf(sessions).booleanValue();		
		} else {
			m_enableSessionCreation = true;
			m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 111, CREATE_SESSIONS, "true"); // property {0} not set - setting default value to {1}		
		}
		list.remove(CREATE_SESSIONS);

		// DEBUG MODE
		setDebug(m_props.getProperty(DEBUG));
		list.remove(DEBUG);
		
		// class-name - see super.initialize()
		list.remove(ListenerService.ATTR_SERVER_SOCKET_FACTORY_CLASS);

		// completely ignore these properties... but log a warning (to find properties that shouldn't be there...)
		Iterator it = list.iterator();
		while(it.hasNext()) {
			String prop = (String) it.next();
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 110, prop, m_props.getProperty(prop)); // property-name not recognized by JSSESocketFactory: ignoring...
		}
		
		return isOk;
	}
	
	private boolean initSSLContext() {
		boolean isOk = true;
		TrustManagerFactory trustManagerFactory = null;
		KeyManagerFactory keyManagerFactory = null;
		KeyStore keyStore = null;
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;
		SecureRandom random = null;
		
		try {
			// The provider must be registered before getInstance. Adding it again returns -1 and
			// changes nothing, so repeated calls are harmless.
			Security.addProvider(new Provider());
			m_SSLContext = SSLContext.getInstance(m_protocolVersion);

			// Without a keystore URL no key managers are built, and the context has no key of its
			// own to present.
			if (m_keyStoreFile != null) {
				keyManagerFactory = KeyManagerFactory.getInstance(m_keyType);
				keyStore = KeyStore.getInstance(m_keyStoreType);
				try {
					keyStore.load(m_keyStoreFile.openStream(), m_keyStorePassword);
				} catch (IOException e) {
					m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 104, m_keyStoreFile);  // Fatal error: Invalid keystore file: {0}
					m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
					isOk = false;
				}
				// This overrides any keyPass property; keyPass is used only when this flag is
				// false.
				if (m_useKeyStorePassAsKeyPass) { 
					m_keyPass = m_keyStorePassword;
				}
				try {
					// The factory is not initialised after a failed load.
					if (isOk) keyManagerFactory.init(keyStore, m_keyPass);
				} catch (Exception e) {
					m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 112, e.toString(), KEY_PASSWORD); // keystore or keys not correctly configured: {0} - check for a valid {1}
					isOk = false;
				}
				keyManagers = keyManagerFactory.getKeyManagers();
			}

			// Trust managers are built only when client authentication is required; otherwise null
			// is passed and the context falls back to the default trust managers.
			if (m_requireClientAuth) {
				// CLIENT AUTH -- server does not need this typically
				// would be option if you wanted to check a remote certificate.
				trustManagerFactory = TrustManagerFactory.getInstance(m_remoteTrustAlgorithm);
				if (m_trustStoreFile != null) {
					// The truststore is read with the keystore type; the two files cannot use
					// different formats.
					keyStore = KeyStore.getInstance(m_keyStoreType);
					try {
						keyStore.load(m_trustStoreFile.openStream(), m_trustStorePassword);			
					} catch (IOException e) {
						m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 105, m_trustStoreFile);  // Fatal error: Invalid truststore file: {0}
						m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
						isOk = false;
					}
					trustManagerFactory.init(keyStore);
				} else {
					trustManagerFactory.init((KeyStore) null); // no truststore given: use the default trust store
				}
				trustManagers = trustManagerFactory.getTrustManagers();
			}		
			// m_SSLContext is already assigned before this point, so after a failure it may refer
			// to an uninitialised context.
			m_SSLContext.init(keyManagers, trustManagers, random); // null SecureRandom selects the default
		} catch (Exception e) {
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 103, e.toString()); // Fatal error: SSL context could not be initialized: {0}
			isOk = false;
		} 
		
		return isOk;
	}
	
	/**
	 * Only meaningful after initialize has returned true.
	 */
	public SocketFactory getSocketFactory() {
		return m_SSLContext.getSocketFactory();
	}
	public ServerSocketFactory getServerSocketFactory() {
		return m_SSLContext.getServerSocketFactory();
	}

	public String getKeyType() {
		return m_keyType;
	}

	public String getProtocolVersion() {
		return m_protocolVersion;
	}

	public String getKeyStoreType() {
		return m_keyStoreType;
	}

	public URL getKeyStoreFile() {
		return m_keyStoreFile;
	}

	public URL getTrustStoreFile() {
		return m_trustStoreFile;
	}

	public String getRemoteTrustAlgorithm() {
		return m_remoteTrustAlgorithm;
	}

	/**
	 * The property is cleared when no debug value is given, which also removes any value set
	 * earlier; an empty value would turn JSSE's logging on.
	 */
	private void setDebug(String debug) {
		m_debug = debug;
		if (m_debug != null && !m_debug.equals("")) {
			System.setProperty(DEBUG, debug);
		} else {
			System.clearProperty(DEBUG);
		}
	}
	
	/**
	 * True only when javax.net.debug was given a non-empty value in the properties.
	 */
	public boolean isDebug() {
		return (m_debug != null && !m_debug.equals(""));
	}
	
}
