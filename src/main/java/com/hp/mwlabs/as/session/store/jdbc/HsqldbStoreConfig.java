package com.hp.mwlabs.as.session.store.jdbc;

import com.hp.mw.as.session.config.ConfigurationException;

public class HsqldbStoreConfig extends JDBCPersistStoreConfig {
   static Class hsqldbStoreClass;

   /**
    * The class is resolved once by name and cached. The class loader argument is ignored.
    */
   public Class getConfigurableClass(ClassLoader classLoader) {
      // If already loaded, reuse class
      if (hsqldbStoreClass != null)
         return hsqldbStoreClass;
      else {
         hsqldbStoreClass = loadClass("com.hp.mwlabs.as.session.store.jdbc.HsqldbStore");
         return hsqldbStoreClass;
      }
   }

   /**
    * Only HsqldbStore instances are accepted. The error names the actual class.
    */
   protected void checkInstance(Object configurable)
         throws ConfigurationException {
      if (configurable instanceof HsqldbStore) {
         m_store = (HsqldbStore) configurable;
      }
      else {
         throw new ConfigurationException("bad configurable type: "
               + configurable.getClass().getName());
      }
   }

   static Class loadClass(String className) {

      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException x) {
         throw new NoClassDefFoundError(x.getMessage());
      }
   }

}
