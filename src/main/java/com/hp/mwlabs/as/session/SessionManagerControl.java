package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.config.SessionManagerConfig;

/**
 * SessionManagerImpl expects this order: init, setConfig, then applyConfig. Destroy stops the
 * reapers, closes every connection and shuts the store down.
 */
public interface SessionManagerControl {
    /**
     * Perform initialization task, like clearing out internal storage.
     */
    public void init();

    /**
     * Shut the session manager down (not in API).
     */
    public void destroy(boolean force);

    /**
     * Set the configuration on the session manager.
     */
    public void setConfig(SessionManagerConfig configuration);

    /**
     * Retrieve the session manager configuration.
     */
    public SessionManagerConfig getConfig();

    /**
     * Once configuration has been applied, this method
     * should be invoked to update the running manager.
     */
    public void applyConfig() throws SessionManagerException;
}
