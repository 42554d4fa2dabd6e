/*
 * Keeps sessions in a file-backed HSQLDB database by configuring the inherited JDBC store just
 * before its startup. The directory and store name set beforehand form the database path in the
 * JDBC URL, while the driver, user and both table names are fixed.
 */
package com.hp.mwlabs.as.session.store.file;

import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mwlabs.as.session.store.jdbc.HsqldbStore;

import java.io.File;

public class HsqlFileStore extends HsqldbStore{
    public static final String CLASS = HsqlFileStore.class.getName();
    
    private LogChannel m_channel = LogChannelFactory.getChannel(CLASS);

    private File m_sessionDir = null; //were the session files are at
    private String m_storeName = ""; // dir representing persistent store<dir>/m_storename

    public HsqlFileStore () {
    }

    /**
     * Same fallback as FilePersistStore: a missing directory is replaced by the working directory
     * with a warning.
     */
    public void setSessionStoreDirectory(String directory)
        throws SessionStoreException {
        if(directory != null) {
            m_sessionDir = new File(directory);
            if(!m_sessionDir.exists()) {
                String wd = System.getProperty("user.dir");
                m_channel.warn("reverting_store_dir", wd);
                m_sessionDir = new File(wd);
                if(!m_sessionDir.exists()) {
                    throw new SessionStoreException("session.fileStore."
                    + "directory.doesnot.exist");
                }
            }
        }
    }

    public String getSessionStoreDirectory() {
        return m_sessionDir.toString();
    }

    public void setStoreName(String storeName) {
        m_storeName = storeName;
    }

    public String getStoreName() {
        return m_storeName;
    }

    public void startup(SessionManager manager)
        throws SessionStoreException {
        // Example: directory "/data" and store name "S" give "jdbc:hsqldb:/data/S". These settings
        // are applied only here, so setSessionStoreDirectory and setStoreName must be called
        // before startup.
        super.setUrl("jdbc:hsqldb:"+m_sessionDir + File.separator + m_storeName);
        super.setDriver("org.hsqldb.jdbcDriver");
        super.setUser("sa");
        super.setPassword("");
        super.setSessionInfoTable("HP_SESSION_INFO");
        super.setSessionTable("HP_SESSION_OBJECT");
        super.startup(manager);
    }

    public void shutdown()
        throws SessionStoreException {
        super.shutdown();
    }
}
