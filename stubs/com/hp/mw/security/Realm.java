/*
 * Stand-in for the security framework's Realm (com.hp.mw.security), which is not in this project:
 * a named store of users and roles with string options and an optional delegate realm. The
 * concrete realms are outside programs; standins.FileRealm is the one here.
 */
package com.hp.mw.security;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.auth.Subject;

public abstract class Realm {

    private String m_name;

    private final Hashtable<String, String> m_options = new Hashtable<String, String>();

    private Realm m_delegate;

    public String getRealmName() {
        return m_name;
    }

    public void setRealmName(String name) {
        m_name = name;
    }

    public String getOption(String name) {
        return m_options.get(name);
    }

    public void putOption(String name, String value) {
        m_options.put(name, value);
    }

    public Enumeration getOptionKeys() {
        return m_options.keys();
    }

    public Realm getDelegateRealm() {
        return m_delegate;
    }

    public void setDelegateRealm(Realm delegate) {
        m_delegate = delegate;
    }

    /** Reads the realm's data, with its options in place. */
    public abstract void initialize();

    /** Reads the realm's data again. */
    public abstract void refresh();

    public abstract void destroy();

    /** When the realm's data was last read. */
    public abstract long getLastModifiedTimeStamp();

    public abstract boolean isUserInRole(Subject subject, String role);

    public abstract boolean isUserInRoles(Subject subject, String[] roles);
}
