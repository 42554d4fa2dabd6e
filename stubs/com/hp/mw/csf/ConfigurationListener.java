/*
 * Stand-in for the service framework's ConfigurationListener (com.hp.mw.csf), which is not in this
 * project: told when a watched configuration file changes, with the handback it registered.
 */
package com.hp.mw.csf;

public interface ConfigurationListener {
    void configurationModified(Configuration configuration, Object handback);
}
