/*
 * Stand-in for the service framework's configuration exception (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public class ConfigurationException extends ServiceException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String cls, Object key, Object... args) {
        super(cls, key, args);
    }
}
