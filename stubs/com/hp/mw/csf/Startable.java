/*
 * Stand-in for the service framework's lifecycle interface Startable (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface Startable {
    void startService() throws ServiceException;
}
