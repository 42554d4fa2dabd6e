/*
 * Stand-in for the service framework's agent (com.hp.mw.csf), which is not in this project: the
 * MBean server a service registers with; unregisterMBeans() removes all that the service
 * registered through it.
 */
package com.hp.mw.csf;

public interface Agent extends javax.management.MBeanServer {
    void unregisterMBeans();
}
