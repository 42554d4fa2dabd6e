/*
 * Builds a session manager configuration from a sessionmanager DOM element and layers it over the
 * defaults set by resetConfiguration. Each constructor resets first, then init reads global
 * limits, reaper intervals, the copy method, the session-store class names and every client-policy
 * element, keeping any value it cannot parse at its prior setting. createClientPolicy turns one
 * client-policy element into a profile and falls back to Defaults for absent or unparsable
 * durations. The element passed to init is kept so getSessionStoreConfig can later load a store
 * configurator class by reflection and hand it that element.
 */
package com.hp.mwlabs.as.session.config;

import com.hp.mw.as.session.config.ClientProfile;
import com.hp.mw.as.session.config.ConfigurationException;
import com.hp.mw.as.session.config.Constants;
import com.hp.mw.as.session.config.DefaultClientProfile;
import com.hp.mw.as.session.config.DefaultSessionManagerConfig;
import com.hp.mw.as.session.config.Defaults;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.util.ResourceManager;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mwlabs.common.util.SchemaTypeUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SessionManagerConfig implementation using XML-based configuration.
 * <p/>
 * The configuration uses the DomUtils class to parse out the required
 * settings in init(), and to create client profiles as needed.
 */

public class SessionManagerConfigImpl extends DefaultSessionManagerConfig
		implements Constants {


	/** Class name for messages */
	public static final String CLASS = SessionManagerConfigImpl.class.getName();

	/** Channel for logging */
	Logger m_logger = LogChannelFactory.getChannel().getLogger();

	/**
	 * Set by init, possibly to null, and read later by getSessionStoreConfig; it stays null until
	 * init runs.
	 */
	private Element m_configElement;

	/**
	 * Create a default sessionManager configuration object.
	 */
	public SessionManagerConfigImpl() {
		// With no element, the object holds only the reset defaults, including the default client
		// policy.
		resetConfiguration();
	}

	/**
	 * Create a sessionManager configuration with the specified configuration
	 * element.
	 * 
	 * @param configElement
	 *            element to be used to configure this sessionManager
	 * @exception ConfigurationException
	 */
	public SessionManagerConfigImpl(Element configElement) throws
	ConfigurationException {

		// Reset comes before init so any setting the element omits keeps its default value.
		resetConfiguration();
		init(configElement);
	}

	/**
	 * Creates a sessionManager configuration based on the specified
	 * document
	 * 
	 * @exception ConfigurationException
	 */
	public SessionManagerConfigImpl(Document configDocument)
	throws ConfigurationException {

		resetConfiguration();
		// findConfigElement throws ConfigurationException for a null document or a missing
		// sessionmanager child, so init is never reached in those cases.
		init(findConfigElement(configDocument));
	}

	// ------------------------------------------------------------------------

	/**
	 * Reset state of this configuration to its defaults.
	 */
	public void resetConfiguration() {
		super.resetConfiguration();

		// Registers the built-in profile under the default policy name, so a lookup by that name
		// succeeds even before init.
		m_clientPolicies.put(Defaults.DEFAULT_POLICY_NAME, Defaults.DEFAULT_CLIENT_PROFILE);		
	}

	/**
	 * Initialize this configuration from the configuration element.
	 * 
	 * @param configElement
	 *            The XML DOM Element containing configuration data.
	 */
	public void init(Element configElement) throws ConfigurationException {
		// Stored before validation, so a null or wrongly named element still replaces any earlier
		// element.
		m_configElement = configElement;

		if (configElement == null) {
			// A null element is only logged; every setting stays at the values from
			// resetConfiguration.
			m_logger.warn(CLASS, "null_config_element");

		} else if (!configElement.getNodeName().equals(ELEMENT_SESSIONMANAGER)) {
			// A wrong element name is rejected with an unchecked exception rather than
			// ConfigurationException.
			throw new IllegalArgumentException(
					ResourceManager.formatString(CLASS, "invalid_element_type",
							configElement.getNodeName()));
		} else {
			String s;
			// Process global parameters...

			// global-max-session-age
			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_MAXSESSIONAGE);
			// Absent or empty text leaves the current value. A parse failure or an exception
			// thrown by the setter is swallowed, which has the same effect.
			if (s != null && s.length() > 0) {
				try {
					setGlobalMaxSessionAge(SchemaTypeUtil
							.durationToMillis(
									s));
				} catch (Exception nx) {
					// ignore
				}
			}

			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_MAXAGGREGATESIZE);
			if (s != null && s.length() > 0) {
				try {
					// Plain decimal only: "1024" sets 1024, while "1k" throws
					// NumberFormatException and the old value stays.
					setMaxAggregateSessionSize(Long.parseLong(s));
				} catch (Exception nx) {
					// ignore
				}
			}

			// max-unstorable-session-count
			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_MAXSESSIONCOUNT);
			if (s != null && s.length() > 0) {
				try {
					setMaxSessionCount(Long.parseLong(s));
				} catch (Exception nx) {
					// ignore
				}
			}

			// max-session-size
			s = DomUtils.getTextFromTagName(configElement, ELEMENT_MAXSESSIONSIZE);
			if (s != null && s.length() > 0) {
				try {
					setMaxSessionSize(Long.parseLong(s));
				} catch (Exception nx) {
					// ignore
				}
			}

			// expired-reaper-interval
			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_EXPIRED_REAPERINTERVAL);
			if (s != null && s.length() > 0) {
				try {
					// Durations go through SchemaTypeUtil.durationToMillis, so the element must
					// hold text in the form that method accepts; anything it rejects leaves the
					// interval unchanged.
					setExpiredReapInterval(SchemaTypeUtil
							.durationToMillis(
									s));
				} catch (Exception nx) {
					// ignore
				}
			}

			// extinct-reaper-interval
			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_EXTINCT_REAPERINTERVAL);
			if (s != null && s.length() > 0) {
				try {
					setExtinctReapInterval(SchemaTypeUtil
							.durationToMillis(
									s));
				} catch (Exception nx) {
					// ignore
				}
			}

			// session-copy-method
			s = DomUtils.getTextFromTagName(configElement,
			ELEMENT_SESSIONCOPYMETHOD);
			if (s != null && s.length() > 0) {
				// Matching is case-insensitive: "Clone" becomes "clone" and is accepted if it
				// equals OPTION_CLONE. Any other value is dropped silently.
				s = s.toLowerCase();
				if (s.equals(OPTION_SERIALIZE) || s.equals(OPTION_CLONE)
						|| s.equals(OPTION_REFERENCE)) {
					setSessionCopyMethod(s);
				}
			}

			// session-store
			Element storeElement = DomUtils.getFirstChildElementByTagName(
					configElement, ELEMENT_SESSIONSTORE);
			if (storeElement != null) {
				// class

				s = storeElement.getAttribute("class");
				// DOM getAttribute returns an empty string for a missing attribute, so an omitted
				// class attribute clears any store class set before.
				if (s != null && s.length() > 0) {
					m_sessionStoreClass = s;
				} else {
					m_sessionStoreClass = null;
				}

				// config-class
				s = storeElement.getAttribute("config-class");
				if (s != null && s.length() > 0) {
					m_sessionStoreConfigClass = s;
				} else {
					m_sessionStoreConfigClass = null;
				}

			}

			// client-policy objects
			NodeList nl = configElement.getElementsByTagName(ELEMENT_CLIENTPOLICY);
			if (nl != null) {
				int n = nl.getLength();
				for (int i = 0; i < n; i++) {
					try {
						ClientProfile cp = createClientPolicy((Element) nl
								.item(i));
						// Each parsed policy is registered in order, so a later policy may meet
						// one registered earlier under the same name.
						addClientPolicy(cp);
					} catch (Exception ix) {
						// A bad policy, for example one without a name, is logged and skipped, and
						// the loop goes on with the rest.
						m_logger.error("Error processing configuration: "
								+ "Invalid client profile: ", ix);
					}
				}
			}

			// give priority to any user defined default client policy
			if (getClientPolicy(Defaults.DEFAULT_POLICY_NAME) == null) {
				addClientPolicy(Defaults.DEFAULT_CLIENT_PROFILE);
			}

		}
	}

	// ------------------------------------------------------------------------

	protected ClientProfile createClientPolicy(Element e)
	throws ConfigurationException {

		if (e == null) {
			throw new IllegalArgumentException("XML element is null");
		}

		// Guards direct callers; init only passes elements it got by this same tag name.
		if (!e.getNodeName().equals(ELEMENT_CLIENTPOLICY)) {
			throw new IllegalArgumentException("Invalid element type: "
					+ e.getNodeName());
		}

		DefaultClientProfile cp;
		String s = e.getAttribute("name");

		// A name is required because policies are registered and looked up by it.
		if ((s == null) || (s.length() == 0)) {
			throw new ConfigurationException(
					"Configuration must include policy name");
		}

		cp = new DefaultClientProfile();
		cp.setName(s);

		String notify = DomUtils.getTextFromTagName(e, ELEMENT_NOTIFYEXPIRE);

		// Flags of this form default to true: only the text "false", in any case, turns them off,
		// so "no" or "0" leaves the flag on.
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setNotifyOnExpire(true);
		} else {
			cp.setNotifyOnExpire(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_NOTIFYEXTINCT);
		// Flags of this form default to false: only "true", in any case, turns them on.
		if (notify != null && notify.equalsIgnoreCase("true")) {
			cp.setNotifyOnExtinction(true);
		} else {
			cp.setNotifyOnExtinction(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_NOTIFYINVALID);
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setNotifyOnInvalidation(true);
		} else {
			cp.setNotifyOnInvalidation(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_GETFINDSEXPIRED);
		if (notify != null && notify.equalsIgnoreCase("true")) {
			cp.setGetFindsExpiredSessions(true);
		} else {
			cp.setGetFindsExpiredSessions(false);
		}

		notify = DomUtils.getTextFromTagName(e,
		ELEMENT_SUPPRESSNOTIFICATION);
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setSuppressNotificationsOnLockedSessions(true);
		} else {
			cp.setSuppressNotificationsOnLockedSessions(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_ACCESSONCREATE);
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setAccessSessionOnCreate(true);
		} else {
			cp.setAccessSessionOnCreate(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_ACCESSONREAD);
		if (notify != null && notify.equalsIgnoreCase("true")) {
			cp.setAccessSessionOnRead(true);
		} else { // defaults to false
			cp.setAccessSessionOnRead(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_ACCESSONUPDATE);
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setAccessSessionOnUpdate(true);
		} else {
			cp.setAccessSessionOnUpdate(false);
		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_REMOVEONEXPIRE);
		// Expiration removal follows the default-true rule, so an omitted element means expired
		// sessions are removed.
		if ((notify == null) || !notify.equalsIgnoreCase("false")) { // defaults to true
			cp.setRemoveSessionOnExpiration(true);
		} else {
			cp.setRemoveSessionOnExpiration(false);

		}

		notify = DomUtils.getTextFromTagName(e, ELEMENT_REMOVEONEXTINCT);
		if ((notify == null) || !notify.equalsIgnoreCase("false")) {
			cp.setRemoveSessionOnExtinction(true);
		} else {
			cp.setRemoveSessionOnExtinction(false);
		}

		String sMaxIdle = DomUtils.getTextFromTagName(e,
		ELEMENT_DEFAULTSESSIONIDLE);
		String sLifetime = DomUtils.getTextFromTagName(e,
		ELEMENT_DEFAULTSESSIONLIFETIME);

		long maxIdle = 0, lifetime = 0;

		// Only an absent element takes the default directly. Present text that durationToMillis
		// rejects also falls back to the default in the catch block.
		if (sMaxIdle == null) {
			maxIdle = Defaults.DEFAULT_SESSSIONIDLE;
		} else {
			try {
				maxIdle = SchemaTypeUtil.durationToMillis(sMaxIdle);

			} catch (Exception nx) {
				// ignore; just use default
				maxIdle = Defaults.DEFAULT_SESSSIONIDLE;
			}
		}

		if (sLifetime == null) {
			lifetime = Defaults.DEFAULT_CLIENTSESSIONLIFETIME;
		} else {
			try {
				lifetime = SchemaTypeUtil.durationToMillis(sLifetime);
			} catch (Exception nx) {
				// ignore; just use default
				lifetime = Defaults.DEFAULT_CLIENTSESSIONLIFETIME;
			}
		}

		// Both durations are always set, so the returned profile never keeps the values
		// DefaultClientProfile starts with.
		cp.setDefaultSessionMaxIdle(maxIdle);
		cp.setDefaultSessionLifetime(lifetime);

		return cp;
	}

	// ------------------------------------------------------------------------

	/**
	 * Helper method to get the sessionmanager- config element from a digested
	 * Config document.
	 */
	private Element findConfigElement(Document configDocument)
	throws ConfigurationException {
		if (configDocument == null) {
			throw new ConfigurationException("Invalid configuration document: "
					+ configDocument);
		}
		// The search starts from the document's root element, so the sessionmanager element is
		// expected under the root.
		return findConfigElement(configDocument.getDocumentElement());
	}

	/**
	 * Helper method to get the config element for this store from the top-level
	 * Config element.
	 */
	private Element findConfigElement(Element configElement)
	throws ConfigurationException {
		if (configElement == null) {
			throw new ConfigurationException("Invalid document element: "
					+ configElement);
		}
		// Takes only the first matching element, so any further sessionmanager elements are
		// ignored.
		configElement = DomUtils.getFirstChildElementByTagName(configElement,
		ELEMENT_SESSIONMANAGER);

		if (configElement == null) {
			throw new ConfigurationException(
			"Configuration element not found");
		}
		return configElement;
	}

	// ====================================================================

	/*
	 * Creates the store configuration object: the configured config class, or
	 * else the store class name with a "Config" suffix, set up with the
	 * configuration element.
	 */
	public Object getSessionStoreConfig() {

		// Stays null and is returned as null when no class can be loaded or when any step below
		// throws.
		XMLConfigurator scfg = null;

		try {
			String storeClassName = getSessionStoreClass();
			String configClassName = getSessionStoreConfigClass();

			Class configClass = null;
			if (configClassName != null) {
				try {
					// If the named class cannot be loaded, the failure is logged and the
					// suffix-based lookup below is tried instead.
					configClass = Class.forName(configClassName);
				} catch (Exception x) {
					m_logger.warn("err_config_class", x,
							configClassName);
				}
			}

			if (configClass == null && storeClassName != null) {
				// try for default
				configClassName = storeClassName + "Config";

				try {
					configClass = Class.forName(configClassName);
					m_logger.info("using_default_config", configClassName);
				} catch (Exception x) {
					// ignore; no default
				}
			}

			if (configClass != null) {
				// The class needs an accessible no-argument constructor and must implement
				// XMLConfigurator. Otherwise the outer catch logs the failure and null is
				// returned.
				scfg = (XMLConfigurator) configClass.newInstance();

				Node storeElement = m_configElement; //this was set by init()
				// If the kept element is not itself a session-store element, the code looks for
				// such a child under it.
				if (storeElement != null
						&& !storeElement.getNodeName().equals(ELEMENT_SESSIONSTORE)) {
					storeElement = DomUtils
					.getFirstChildElementByTagName(m_configElement,
							ELEMENT_SESSIONSTORE);
				}
				// The located child only decides whether setConfig is called. The configurator is
				// given the kept element from init.
				if (storeElement != null) {
					// set the xml configurator
					scfg.setConfig(m_configElement);
				} else {
					m_logger.warn("no_store_config_element");
				}
			} else {
				m_logger.warn("no_store_config");
			}

		} catch (Exception x) {
			m_logger.warn("error_creating_config", x);
			// After logging, the stack trace also goes to standard error. The method never throws
			// and returns whatever scfg holds at that point.
			x.printStackTrace();
		}
		return scfg;
	}
}
