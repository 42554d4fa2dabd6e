/*
 * Applies XML configuration to a FilePersistStore. It reads the url attribute of the first license
 * element and the store-directory, store-name and file-sharing attributes of the first
 * file-based-store element. It then looks up the license value and pushes the licensed flag,
 * directory, name and sharing flag into the store. Values are kept in fields, so setStoreDir and
 * setStoreName can supply them when no element is given, and all of this must run before the
 * store's startup.
 */
package com.hp.mwlabs.as.session.store.file;

import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionStoreException;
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

public class FilePersistStoreConfig
    extends XMLConfigurator {
    public static String STORE_DIRECTORY = "store-directory";
    public static String STORE_NAME      = "store-name";
    public static String FILE_SHARING = "file-sharing";

    public static String DEFAULT_STORE_NAME = "HP_SESSION_STORE";
    /**
     * Read once when the class loads, so later changes to user.dir are not seen.
     */
    public static String DEFAULT_STORE_DIRECTORY = System.getProperty("user.dir");

    public static final String STORE_LICENSE_PROPERTY_NAME = "com.hp.session.file";

    private Logger m_logger = LogChannelFactory.getChannel().getLogger();

    FilePersistStore m_store    = null;
    Element       m_element = null;
    String  storeDir;
    String storeName;
    String fileSharing;
    String license;
    String licenseURL;

    public FilePersistStoreConfig() {
    }

    public FilePersistStoreConfig(Element config) {
        m_element = config;
    }

    public String getStoreDir() {
        return storeDir;
    }

    public void setStoreDir(String storeDir) {
        this.storeDir = storeDir;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Applies the configuration at once; a failure is printed rather than thrown to the caller.
     */
    public FilePersistStoreConfig(Element config, FilePersistStore store) {
        m_element = config;
        try {
            applyConfiguration(store);
        }catch(SessionManagerException ex) {
            ex.printStackTrace();
        }
    }

    public void setConfig(Element config) {
        m_element = config;
    }

    public void applyConfiguration(Object store)
        throws ConfigurationException {
        if(store == null) return;

        if(!(store instanceof FilePersistStore)) {
            throw new ConfigurationException(
                "bad configurable type: " + store.getClass().getName());
        }
        m_store = (FilePersistStore) store;
        
        //Check for license
        if(m_element != null) {
            NodeList licenses = m_element.getElementsByTagName("license");
        if(licenses!=null) {
            Node node = licenses.item(0);
            if(node!= null)
              licenseURL = 
              DomUtils.getAttributeValue(node, "url");
        }

        // Only the first file-based-store element is read, and its attributes replace any values
        // set earlier through setStoreDir or setStoreName.
        NodeList l = m_element.getElementsByTagName("file-based-store");
            if(l.getLength() > 0) {
                Node node = l.item(0);
                storeDir = DomUtils.getAttributeValue(node,STORE_DIRECTORY);
                storeName = DomUtils.getAttributeValue(node,STORE_NAME);
                fileSharing = DomUtils.getAttributeValue(node,FILE_SHARING);
            }
        }


        if(licenseURL != null) {
            try {
                URL licenseFileURL = new URL(licenseURL);
                // A malformed URL is an IOException subclass, so it is logged the same way as an
                // unreadable file, and the store is then marked unlicensed below.
                license = LicenseManager.getLicenseValue(SEA.DEFAULT_KEY, licenseFileURL, STORE_LICENSE_PROPERTY_NAME);
            } catch (java.io.IOException ioe) {
                // couldn't read the license file
                m_logger.error("no_license_file");
            }
        }


        // Only the exact string "true" licenses the store; an absent or different value clears the
        // flag even if it was set before.
        if (null != license && license.equals("true")) {
            m_store.setLicensedUser(true);
        } else {
            m_store.setLicensedUser(false);
        }

        

        if(storeDir == null ) {//then use the current directory
            storeDir = DEFAULT_STORE_DIRECTORY;
        }
        try{
            // The store may substitute the working directory if storeDir does not exist; only a
            // failure of both becomes a ConfigurationException.
            m_store.setSessionStoreDirectory(storeDir);
        } catch(SessionStoreException e){
            throw new ConfigurationException(e.getMessage());
        }

        if(storeName != null) {
            m_store.setStoreName(storeName);
        } else {
            m_store.setStoreName(DEFAULT_STORE_NAME);
        }

         // Sharing is off only when the attribute is absent or exactly "false"; any other text,
         // such as "FALSE" or "no", turns it on.
         if(fileSharing == null) {
            m_store.setFileSharing(false);
        }else if(fileSharing.equals("false")) {
             m_store.setFileSharing(false);
        }else 
            m_store.setFileSharing(true);


    }

    public Class getConfigurableClass(ClassLoader loader) {
           return FilePersistStore.class;
    }
}
