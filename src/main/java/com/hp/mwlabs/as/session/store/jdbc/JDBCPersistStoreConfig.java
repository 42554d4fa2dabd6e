package com.hp.mwlabs.as.session.store.jdbc;

import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.config.ConfigurationException;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.license.LicenseManager;
import com.hp.mw.common.util.SEA;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.common.xml.DomUtils;

import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML configuration reader
 */
public class JDBCPersistStoreConfig extends XMLConfigurator {

    //element constants
    public static final String ELEMENT_DRIVER = "driver";
    public static final String ELEMENT_URL = "url";
    public static final String ELEMENT_USER = "user-name";
    public static final String ELEMENT_PASSWORD = "password";
    public static final String ELEMENT_INFO_TABLE = "session-info-table-name";
    public static final String ELEMENT_SESSION_TABLE = "session-table-name";

    public final static String DEFAULT_INFO_TABLE = "HP_SESSION_INFO";
    public final static String DEFAULT_SESSION_TABLE = "HP_SESSION_OBJECT";

    public static final String LICENSE_PROPERTY_NAME = "com.hp.session.JDBC";
    public static final String LICENSE_TAG = "license";
    public static final String LICENSE_URL = "url";

    private Logger m_logger = LogChannelFactory.getChannel().getLogger();

    //attributes
    String driver;
    String url;
    String password;
    String infoTable;
    String sessionTable;
    String user;
    String license;
    String licenseURL;

    JDBCPersistStore m_store = null;
    Element m_element = null;

    /**
     * Construct an empty config.
     */
    public JDBCPersistStoreConfig() {
    }
    
    /**
     * Construct a new config from the supplied config element.
     *
     * @param config the JDBCPersistStore config element
     */
    public JDBCPersistStoreConfig(Element config) {
        m_element = config;
    }

    /**
     * Construct a new config to load into the supplied targetInstance (a JDBCPersistStore).
     *
     * @param store the store to configure
     * @param config the JDBCPersistStore config element
     */
    public JDBCPersistStoreConfig(Element config, JDBCPersistStore store) {
        m_element = config;
        try {
            applyConfiguration(store);
        }
        catch( SessionManagerException e ) {
            e.printStackTrace();
        }
    }

    public void setConfig(Element config) {
        m_element = config;
    }

    /**
     * Get Driver name
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Set Driver name
     */
    public void setDriver(String d) {
        this.driver = d;
    }

    /**
     * Get Url name
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set Url name
     */
    public void setUrl(String u) {
        this.url = u;
    }

    /**
     * Get Password name
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set password
     */
    public void setPassword(String p) {
        this.password = p;
    }

    /**
     * Get info table name
     */
    public String getInfoTable() {
        return infoTable;
    }

    /**
     * Set info table name
     */
    public void setInfoTable(String i) {
        this.infoTable = i;
    }

    /**
     * Get session table name
     */
    public String getSessionTable() {
        return sessionTable;
    }

    /**
     * Set session table name
     */
    public void setSessionTable(String s) {
        this.sessionTable = s;
    }

    /**
     * Get user name
     */
    public String getUser() {
        return user;
    }

    /**
     * Set user
     */
    public void setUser(String u) {
        this.user = u;
    }

    /**
     * Get license name
     */
    public String getLicense() {
        return license;
    }

    /**
     * Set license
     */
    public void setLicense(String l) {
        this.license = l;
    }


    /**
     * Configure this object.
     *
     * @param configurable         The object to be configured.
     * @throws ConfigurationException if the <code>configurable</code>
     *                                 is NULL or the configuration data could not be interpreted.
     */
    public void applyConfiguration(Object configurable) throws ConfigurationException {
        if (configurable == null) {
            throw new ConfigurationException("bad configurable : " + configurable);
        }

        checkInstance(configurable);

        if (m_element != null) {
            // read the license location first
            NodeList licenses = m_element.getElementsByTagName(LICENSE_TAG);
            if (licenses != null) {
                Node licNode = licenses.item(0);
                if ( licNode != null) {
                    licenseURL = DomUtils.getAttributeValue(licNode, LICENSE_URL);
                }
            }
            NodeList e = m_element.getElementsByTagName("jdbc-store");
            if (e.getLength() > 0) {
                Node storeNode = e.item(0);
                driver = DomUtils.getAttributeValue(storeNode, ELEMENT_DRIVER, driver);
                url = DomUtils.getAttributeValue(storeNode, ELEMENT_URL, url);
                password = DomUtils.getAttributeValue(storeNode, ELEMENT_PASSWORD, password);
                user = DomUtils.getAttributeValue(storeNode, ELEMENT_USER, user);
                infoTable = DomUtils.getAttributeValue(storeNode, ELEMENT_INFO_TABLE, (infoTable == null ? DEFAULT_INFO_TABLE : infoTable));
                sessionTable = DomUtils.getAttributeValue(storeNode, ELEMENT_SESSION_TABLE, (sessionTable == null ? DEFAULT_SESSION_TABLE : sessionTable));
            }
        }

        if (driver == null) {
            throw new ConfigurationException("missing configuration parameters." + ELEMENT_DRIVER);
        }
        if (url == null) {
            throw new ConfigurationException("missing configuration parameters." + ELEMENT_URL);
        }
        if (password == null) {
            throw new ConfigurationException("missing configuration parameters." + ELEMENT_PASSWORD);
        }
        if (user == null) {
            throw new ConfigurationException("missing configuration parameters." + ELEMENT_USER);
        }

        if (licenseURL != null) {
            // check license file if url has been supplied
            try {
                URL url = new URL(licenseURL);
                // read licensed value
                license = LicenseManager.getLicenseValue(SEA.DEFAULT_KEY, url, LICENSE_PROPERTY_NAME);
            }
            catch (IOException ioe) {
                m_logger.error("no_license_file");
            }
        }

        if ((null != license) && (license.equals("true"))) {
             // licensed !
             m_store.setLicensedUser(true);

        } else {
            // not licensed
            m_store.setLicensedUser(false);
        }

        m_store.setDriver(driver);
        m_store.setUrl(url);
        m_store.setPassword(password);
        m_store.setSessionInfoTable(infoTable);
        m_store.setSessionTable(sessionTable);
        m_store.setUser(user);

    }


    /**
     * Get the class of the object that should be configured.
     *
     * @return the class
     */
    public Class getConfigurableClass(ClassLoader  cl) {
        return JDBCPersistStore.class;
    }

    /**
     * Checks if the configurable object is instance of the class returned by
     * {@link #getConfigurableClass}. It throws
     * a {@link ConfigurationException} if not.
     *
     * @param configurable the Object to check
     * @throws ConfigurationException if the object is not an instance of the desired class.
     */
    protected void checkInstance(Object configurable) throws ConfigurationException {
        if (configurable instanceof JDBCPersistStore) {
            m_store = (JDBCPersistStore)configurable;
        }
        else {
            throw new ConfigurationException("bad configurable type: " + configurable.getClass().getName());
        }
    }

}
