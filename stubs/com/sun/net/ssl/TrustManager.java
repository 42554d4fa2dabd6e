/*
 * Stand-in for com.sun.net.ssl.TrustManager, which Java 17 no longer has: carries a
 * javax.net.ssl.TrustManager.
 */
package com.sun.net.ssl;

public class TrustManager {

    final javax.net.ssl.TrustManager m_manager;

    TrustManager(javax.net.ssl.TrustManager manager) {
        m_manager = manager;
    }
}
