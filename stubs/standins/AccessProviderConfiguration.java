/*
 * Stand-in for the security framework's JAAS configuration (an outside program, not part of this
 * project): answers each application's login modules from the access provider service.
 */
package standins;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import com.hp.mw.security.AccessProvider;

public class AccessProviderConfiguration extends Configuration {

    private final AccessProvider m_provider;

    public AccessProviderConfiguration(AccessProvider provider) {
        m_provider = provider;
    }

    public AppConfigurationEntry[] getAppConfigurationEntry(String application) {
        return m_provider.getAppConfigurationEntry(application);
    }
}
