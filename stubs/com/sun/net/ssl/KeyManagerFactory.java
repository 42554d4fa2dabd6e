/*
 * Stand-in for com.sun.net.ssl.KeyManagerFactory, which Java 17 no longer has: hands on to
 * javax.net.ssl.KeyManagerFactory.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

public class KeyManagerFactory {

    private final javax.net.ssl.KeyManagerFactory m_factory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        m_factory = factory;
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        m_factory.init(keyStore, password);
    }

    /**
     * Wraps each javax.net.ssl manager in this stub's KeyManager class, whereas the public
     * KeyManager is an interface.
     */
    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] managers = m_factory.getKeyManagers();
        KeyManager[] wrapped = new KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            wrapped[i] = new KeyManager(managers[i]);
        }
        return wrapped;
    }
}
