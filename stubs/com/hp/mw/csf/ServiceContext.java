/*
 * Stand-in for the service framework's ServiceContext (com.hp.mw.csf), which is not in this
 * project: what a service asks of the kernel that hosts it.
 */
package com.hp.mw.csf;

import com.hp.mw.common.util.logging.LogChannel;

public interface ServiceContext {

    String getName();

    String getFullName();

    Kernel getKernel();

    Agent getAgent();

    LogChannel getLogChannel();

    /** A fresh copy of the service's configuration. */
    Configuration cloneConfiguration() throws ConfigurationException;

    /** Changes the live configuration. */
    void modifyConfiguration(ConfigurationModifier modifier) throws ConfigurationException;

    /** The service of that name; "" is this context's own service. */
    Object acquireService(String name) throws ServiceException;

    /** The first other service that is an instance of the type. */
    Object acquireService(Class type, int timeout, Object filter) throws ServiceException;

    void releaseService(Object service);

    Thread createThread(Runnable runnable, Object name);

    ConfigurationManager getConfigurationManager();

    /**
     * The kernel's registry: lookup(name) gives a service's ServiceHandle, and
     * search("", "(TYPE>=0)", controls) the services whose class itself declares interface TYPE.
     */
    javax.naming.event.EventDirContext getRegistry();
}
