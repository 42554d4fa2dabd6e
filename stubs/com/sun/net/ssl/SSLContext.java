/*
 * Stand-in for com.sun.net.ssl.SSLContext, which Java 17 no longer has: hands on to
 * javax.net.ssl.SSLContext.
 */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {

    private final javax.net.ssl.SSLContext m_context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        m_context = context;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /**
     * Accepts only managers built in this package, such as by its factories, unwrapping their
     * field; the public API accepts any implementation of its KeyManager and TrustManager
     * interfaces.
     */
    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
        throws KeyManagementException {
        javax.net.ssl.KeyManager[] keys = null;
        if (keyManagers != null) {
            keys = new javax.net.ssl.KeyManager[keyManagers.length];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = keyManagers[i].m_manager;
            }
        }
        javax.net.ssl.TrustManager[] trusts = null;
        if (trustManagers != null) {
            trusts = new javax.net.ssl.TrustManager[trustManagers.length];
            for (int i = 0; i < trusts.length; i++) {
                trusts[i] = trustManagers[i].m_manager;
            }
        }
        m_context.init(keys, trusts, random);
    }

    public SSLSocketFactory getSocketFactory() {
        return m_context.getSocketFactory();
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return m_context.getServerSocketFactory();
    }
}
