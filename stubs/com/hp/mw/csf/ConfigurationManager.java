/*
 * Stand-in for the service framework's ConfigurationManager (com.hp.mw.csf), which is not in this
 * project: watches files and tells listeners when one changes, checking every `frequency` seconds.
 */
package com.hp.mw.csf;

import java.net.URL;

public interface ConfigurationManager {

    void addConfigurationListener(ConfigurationListener listener, URL url, Object handback, int frequency);

    void removeConfigurationListener(ConfigurationListener listener, URL url, Object handback);
}
