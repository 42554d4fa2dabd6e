/*
 * Stand-in for the security framework's RoleCallback (com.hp.mw.security), which is not in this
 * project: the roles that may use a resource.
 */
package com.hp.mw.security;

public interface RoleCallback {
    String[] getRoles(Object resource);
}
