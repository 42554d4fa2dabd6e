/*
 * Stand-in for the service framework's Reconfigurable (com.hp.mw.csf), which is not in this
 * project: the kernel calls it after the service's configuration file has changed.
 */
package com.hp.mw.csf;

public interface Reconfigurable {
    void reconfigureService() throws ServiceException;
}
