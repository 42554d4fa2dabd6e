/*
 * Stand-in for the security framework's AccessProvider (com.hp.mw.security), which is not in this
 * project: what the JAAS configuration asks of the access provider service.
 */
package com.hp.mw.security;

import javax.security.auth.login.AppConfigurationEntry;

public interface AccessProvider {
    AppConfigurationEntry[] getAppConfigurationEntry(String application);
}
