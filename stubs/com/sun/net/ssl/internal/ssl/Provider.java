/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, which Java 17 no longer has. It adds
 * nothing the JDK's own JSSE provider lacks: it bears that provider's name, so
 * Security.addProvider leaves the installed providers as they are.
 */
package com.sun.net.ssl.internal.ssl;

public class Provider extends java.security.Provider {

    public Provider() {
        super("SunJSSE", System.getProperty("java.specification.version"), "JSSE (JDK)");
    }
}
