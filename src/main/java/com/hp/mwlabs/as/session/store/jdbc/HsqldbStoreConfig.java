/*
 * Configures an HsqldbStore through the inherited JDBC configuration, accepting only that store
 * type.
 */
package com.hp.mwlabs.as.session.store.jdbc;

import com.hp.mw.as.session.config.ConfigurationException;

public class HsqldbStoreConfig extends JDBCPersistStoreConfig {
   /**
    * The class loader argument is ignored.
    */
   public Class getConfigurableClass(ClassLoader classLoader) {
      return HsqldbStore.class;
   }

   /**
    * Rejects any configurable that is not an HsqldbStore before the inherited configuration fills
    * in the store.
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
}
