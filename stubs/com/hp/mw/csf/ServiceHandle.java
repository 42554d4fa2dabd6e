/*
 * Stand-in for the service framework's ServiceHandle (com.hp.mw.csf), which is not in this
 * project: what the registry holds for a service (the kernel's handles are also StateProviders
 * and StateBroadcasters).
 */
package com.hp.mw.csf;

public interface ServiceHandle {
}
