/*
 * Reads the `file-based-store` element of an XML configuration and applies its directory and name
 * to an HsqlFileStore. applyConfiguration takes the first matching element under the stored
 * element, falls back to the working directory and a fixed default name, and pushes both into the
 * store. The element must be supplied through a constructor or setConfig before applyConfiguration
 * runs; otherwise only values already set through the setters, or the defaults, are used.
 */
package com.hp.mwlabs.as.session.store.file;

import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.config.ConfigurationException;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.xml.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HsqlFileStoreConfig extends XMLConfigurator {

   public static String STORE_DIRECTORY = "store-directory";
   public static String STORE_NAME = "store-name";
   public static String DEFAULT_STORE_NAME = "HP_SESSION_STORE";
   /**
    * Read once when the class loads, so a later change to the `user.dir` property does not move
    * the default.
    */
   public static String DEFAULT_STORE_DIRECTORY = System
         .getProperty("user.dir");

   HsqlFileStore m_store = null;
   Element m_element = null;
   String storeDir;
   String storeName;

   public HsqlFileStoreConfig() {
   };

   public HsqlFileStoreConfig(Element element) {
      m_element = element;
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
    * Configures the store at once. A failure is printed and not rethrown, so the caller gets an
    * object whether or not the store was configured.
    */
   public HsqlFileStoreConfig(Element element, HsqlFileStore store) {
      m_element = element;

      try {
         applyConfiguration(store);
      }
      catch (SessionManagerException e) {
         e.printStackTrace();
      }

   }

   public void setConfig(Element element) {
      m_element = element;
   }

   public void applyConfiguration(Object configurable)
         throws ConfigurationException {

      // A null configurable leaves both the store and this object unchanged.
      if (configurable == null)
         return;
      if (configurable instanceof HsqlFileStore) {
         m_store = (HsqlFileStore) configurable;
      }
      else {
         throw new ConfigurationException("bad configurable type: "
               + configurable.getClass().getName());
      }

      // get store dir and name
      if (m_element != null) {
         // getElementsByTagName searches all descendants, not only direct children, and only the
         // first match is read.
         NodeList nodes = m_element.getElementsByTagName("file-based-store");
         if (nodes.getLength() > 0) {
            Node filebasedNode = nodes.item(0);
            storeDir = DomUtils.getAttributeValue(filebasedNode,
                  STORE_DIRECTORY);
            storeName = DomUtils.getAttributeValue(filebasedNode, STORE_NAME);
         }
      }
      // storeDir is kept between calls, so the default applies only when nothing was read or set
      // before.
      if (storeDir == null)
         storeDir = DEFAULT_STORE_DIRECTORY;
      try {
         m_store.setSessionStoreDirectory(storeDir);
      }
      catch (SessionStoreException e) {
         // Only the message of the store's exception is carried over, not the exception itself.
         throw new ConfigurationException(e.getMessage());
      }
      if (storeName != null) {
         m_store.setStoreName(storeName);
      }
      else
         m_store.setStoreName(DEFAULT_STORE_NAME);

   }

   /**
    * The class loader argument is never used.
    */
   public Class getConfigurableClass(ClassLoader classLoader) {
      return HsqlFileStore.class;
   }
}
