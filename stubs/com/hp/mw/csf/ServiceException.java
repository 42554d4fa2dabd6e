/*
 * Stand-in for the service framework's service exception (com.hp.mw.csf), which is not in this project: a message, or a class, a message key and arguments (a Throwable among them is the cause).
 */
package com.hp.mw.csf;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String cls, Object key, Object... args) {
        super(com.hp.mw.common.util.ResourceManager.formatString(cls, key, args));
        com.hp.mw.common.lang.LocalizedException.causedBy(this, args);
    }
}
