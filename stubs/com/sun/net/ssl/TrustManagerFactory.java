/*
 * Stand-in for com.sun.net.ssl.TrustManagerFactory, which Java 17 no longer has: hands on to
 * javax.net.ssl.TrustManagerFactory.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class TrustManagerFactory {

    private final javax.net.ssl.TrustManagerFactory m_factory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
        m_factory = factory;
    }

    public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore) throws KeyStoreException {
        m_factory.init(keyStore);
    }

    /**
     * Wraps each javax.net.ssl manager in this stub's TrustManager class, whereas the public
     * TrustManager is an interface.
     */
    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = m_factory.getTrustManagers();
        TrustManager[] wrapped = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            wrapped[i] = new TrustManager(managers[i]);
        }
        return wrapped;
    }
}
