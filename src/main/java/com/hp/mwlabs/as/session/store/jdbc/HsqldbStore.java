/*
 * Specializes the JDBC session store for HSQLDB by creating its two tables when they are missing,
 * before the parent prepares its statements. Table names come from the parent's getters, so they
 * must be configured before startup. If the first attempt fails, startup launches a server process
 * and makes one further attempt.
 */
package com.hp.mwlabs.as.session.store.jdbc;

import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionStoreException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class HsqldbStore extends JDBCPersistStore {

   /**
    * Holds the parent's cached connection, so table creation and the parent's statements run on
    * the same connection.
    */
   private Connection m_connection;

   private String m_session_table;

   private String m_session_info_table;

   /**
    * If the first startup fails, an HSQLDB server process is launched and startup is tried exactly
    * once more. A second failure propagates to the caller. Each attempt makes the tables first,
    * because JDBCPersistStore.startup prepares its statements on them.
    */
   public void startup(SessionManager mgr) throws SessionStoreException {
      try {
         createTables();
         super.startup(mgr);
      }
      catch (SessionStoreException ex) {
         try {
            // exec returns once the process has started and does not wait for the server to accept
            // connections. The jar path is relative to the current working directory.
            Runtime.getRuntime().exec(
                  "java -classpath ../lib/ext/hsqldb.jar org.hsqldb.Server");
         }
         catch (IOException e) {
            throw new SessionStoreException(e);
         }
         createTables();
         super.startup(mgr);
      }
   }

   private void createTables() throws SessionStoreException {
      try {

         m_connection = super.getConnection();
         m_session_info_table = super.getSessionInfoTable();
         m_session_table = super.getSessionTable();

         DatabaseMetaData metadata = m_connection.getMetaData();
         // Table lookups pass the configured names as patterns and accept only plain tables, not
         // views.
         ResultSet sessionTables = metadata.getTables(null, null, m_session_table,
               new String[] { "TABLE" });

         ResultSet infoTables = metadata.getTables(null, null, m_session_info_table,
               new String[] { "TABLE" });

         Statement stmt = m_connection.createStatement();
         StringBuffer querybuf = new StringBuffer();

         // next() is false when the lookup found no table, and only then is the table created. An
         // existing table is left as it is, even if its columns differ.
         if (!infoTables.next()) {
            querybuf.setLength(0);
            // Columns match the names the parent's prepared statements use. IDLE_TIMEOUT and
            // LIFE_TIMEOUT hold millisecond times as longs.
            querybuf.append("create table ")
                  .append(m_session_info_table + " ( \n").append(
                        "SESSION_ID varchar(50) PRIMARY KEY, ").append(
                        "OWNER_NAME varchar(50) not null, ").append(
                        "OWNER_INST_ID varchar(50), ").append(
                        "IDLE_TIMEOUT bigint, ").append(
                        "LIFE_TIMEOUT bigint, ").append(
                        "LAST_ACCESS_TIME bigint, ").append(
                        "MAX_IDLE_TIME bigint, ").append("WEIGHT float, ")
                  .append("SESSION_OPTIONS int, ").append(
                        "CREATE_TIME bigint )");
            stmt.execute(querybuf.toString());
         }
         if (!sessionTables.next()) {
            querybuf.setLength(0);
            // The bytes table has no key or constraint on SESSION_ID, and each row holds at most
            // 8000 bytes.
            querybuf.append("create table ").append(
                  m_session_table + " (\n").append(
                  "SESSION_ID varchar(50) , ").append(
                  "SESSION_BYTES LONGVARBINARY(8000) )");
            stmt.execute(querybuf.toString());
         }

      }
      catch (SQLException e) {
         throw new SessionStoreException(e);
      }

   }

   public void shutdown() throws SessionStoreException {
      super.shutdown();
   }

}
