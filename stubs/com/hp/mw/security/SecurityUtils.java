/*
 * Stand-in for the security framework's SecurityUtils (com.hp.mw.security), which is not in this
 * project: the principals of one kind in a subject.
 */
package com.hp.mw.security;

import java.util.Iterator;

import javax.security.auth.Subject;

public class SecurityUtils {

    public static RealmPrincipal getRealmPrincipal(Subject subject) {
        return first(subject, RealmPrincipal.class);
    }

    public static PrimaryPrincipal getPrimaryPrincipal(Subject subject) {
        return first(subject, PrimaryPrincipal.class);
    }

    private static <T extends java.security.Principal> T first(Subject subject, Class<T> type) {
        Iterator<T> principals = subject.getPrincipals(type).iterator();
        return principals.hasNext() ? principals.next() : null;
    }
}
