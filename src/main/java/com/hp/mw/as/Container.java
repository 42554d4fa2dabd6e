/*
 * Declares one request-processing operation over request and response contexts, throwing
 * ContainerException.
 */
package com.hp.mw.as;

public interface Container {

    public boolean processRequest(RequestContext request, ResponseContext response)
        throws ContainerException;

}
