/*
 * Stand-in for the security framework's RealmPrincipal (com.hp.mw.security), which is not in this project:
 * the realm a subject belongs to.
 */
package com.hp.mw.security;

import java.security.Principal;

public class RealmPrincipal implements Principal, java.io.Serializable {

    private final String m_name;

    public RealmPrincipal(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public boolean equals(Object other) {
        return other instanceof RealmPrincipal && ((Principal) other).getName().equals(m_name);
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + m_name + "]";
    }
}
