/*
 * Stand-in for the service framework's lifecycle interface Destroyable (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface Destroyable {
    void destroyService() throws ServiceException;
}
