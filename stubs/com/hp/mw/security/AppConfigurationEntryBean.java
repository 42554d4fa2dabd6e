/*
 * Stand-in for the security framework's AppConfigurationEntryBean (com.hp.mw.security), which is
 * not in this project: one login module of a JAAS application, with its control flag written and
 * read as "required", "requisite", "sufficient" or "optional", its options and its realm.
 */
package com.hp.mw.security;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

public class AppConfigurationEntryBean {

    private static final String[] NAMES = {"required", "requisite", "sufficient", "optional"};

    private static final LoginModuleControlFlag[] FLAGS = {LoginModuleControlFlag.REQUIRED, LoginModuleControlFlag.REQUISITE,
        LoginModuleControlFlag.SUFFICIENT, LoginModuleControlFlag.OPTIONAL};

    private final String m_loginModule;

    private final LoginModuleControlFlag m_flag;

    private Map m_options;

    private String m_realmRef;

    public AppConfigurationEntryBean(String loginModule, LoginModuleControlFlag flag, Map options, String realmRef) {
        m_loginModule = loginModule;
        m_flag = flag;
        m_options = options == null ? new HashMap() : options;
        m_realmRef = realmRef;
    }

    /** The flag of that name, or null for any other text. */
    public static LoginModuleControlFlag stringToControlFlag(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return FLAGS[i];
            }
        }
        return null;
    }

    public AppConfigurationEntry getEntry() {
        return new AppConfigurationEntry(m_loginModule, m_flag, m_options);
    }

    public String getLoginModuleName() {
        return m_loginModule;
    }

    public String getLoginModuleControlFlag() {
        for (int i = 0; i < FLAGS.length; i++) {
            if (FLAGS[i] == m_flag) {
                return NAMES[i];
            }
        }
        return null;
    }

    public Map getOptions() {
        return m_options;
    }

    public void setOptions(Map options) {
        m_options = options;
    }

    public String getRealmRef() {
        return m_realmRef;
    }

    public void setRealmRef(String realmRef) {
        m_realmRef = realmRef;
    }
}
