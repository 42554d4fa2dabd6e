/*
 * Stand-in for the service framework's service contract (com.hp.mw.csf), which is not in this project: every service gets its context before its lifecycle calls.
 */
package com.hp.mw.csf;

public interface Service {
    void setServiceContext(ServiceContext context);
}
