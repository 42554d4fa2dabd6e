/*
 * Stand-in for the service framework's lifecycle interface Stoppable (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface Stoppable {
    void stopService() throws ServiceException;
}
