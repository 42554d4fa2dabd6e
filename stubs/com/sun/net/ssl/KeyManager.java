/*
 * Stand-in for com.sun.net.ssl.KeyManager, which Java 17 no longer has: carries a
 * javax.net.ssl.KeyManager.
 */
package com.sun.net.ssl;

public class KeyManager {

    final javax.net.ssl.KeyManager m_manager;

    KeyManager(javax.net.ssl.KeyManager manager) {
        m_manager = manager;
    }
}
