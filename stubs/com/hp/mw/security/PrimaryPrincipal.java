/*
 * Stand-in for the security framework's PrimaryPrincipal (com.hp.mw.security), which is not in
 * this project: the user a subject stands for, in its realm. Its name is
 * "Primary.<realm>.<user>", the form propagation tokens carry.
 */
package com.hp.mw.security;

import java.security.Principal;

public class PrimaryPrincipal implements Principal, java.io.Serializable {

    private final UserNamePrincipal m_user;

    private final RealmPrincipal m_realm;

    public PrimaryPrincipal(UserNamePrincipal user, RealmPrincipal realm) {
        m_user = user;
        m_realm = realm;
    }

    public String getName() {
        return "Primary." + m_realm.getName() + "." + m_user.getName();
    }

    /** The user principal. */
    public Principal getPrincipal() {
        return m_user;
    }

    public boolean equals(Object other) {
        return other instanceof PrimaryPrincipal && ((Principal) other).getName().equals(getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
