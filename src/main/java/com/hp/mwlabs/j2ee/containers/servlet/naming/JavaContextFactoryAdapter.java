package com.hp.mwlabs.j2ee.containers.servlet.naming;

import com.hp.mwlabs.j2ee.Application;
import com.hp.mwlabs.j2ee.containers.deployment.ComponentDescriptor;
import com.hp.mwlabs.j2ee.containers.naming.java.JavaContext;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.w3c.dom.Document;

/**
 * Creates javax.naming.Context instances for use inside a J2EE application
 */
public interface JavaContextFactoryAdapter {
    
    /**
     * Create a context with the provided deployment descriptors
     * @param componentDescriptor The application component to create the context for
     * @param webAppDescriptor The web application descriptor
     * @param application The application that is creating this context
     * @param mgldUserTxnMngr The user transaction manager component
     * @exception NamingException
     */
    public JavaContext createContext(ComponentDescriptor componentDescriptor, 
                                     Document webAppDescriptor, Application application, UserTransaction mgldUserTxnMngr)
        throws NamingException ;
    
}
