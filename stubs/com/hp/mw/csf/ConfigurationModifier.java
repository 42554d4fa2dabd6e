/*
 * Stand-in for the service framework's configuration modifier (com.hp.mw.csf), which is not in
 * this project: a change to a service's live configuration, true when it changed anything.
 */
package com.hp.mw.csf;

public interface ConfigurationModifier {
    boolean modifyConfiguration(Configuration configuration) throws ConfigurationException;
}
