/*
 * Stand-in for the service framework's lifecycle interface Initializable (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public interface Initializable {
    void initializeService() throws ServiceException;
}
