package com.hp.mwlabs.as.session;

import com.hp.mwlabs.as.session.store.KeyGenerator;

import java.rmi.server.UID;

/**
 * Factory for generator instances.
 *
 */
public final class KeyGeneratorFactory {
    public final static String GENERATOR_DEFAULT = "$DEFAULT$";

    private static KeyGeneratorFactory m_factory;

    private KeyGeneratorFactory()
    {
    }

    public static KeyGeneratorFactory instance()
    {
        // The factory is created on the first call and then reused.
        if (m_factory == null)
            m_factory = new KeyGeneratorFactory();

        return m_factory;
    }

    /**
     * Returns the default key generator.
     *
     * @return the key generator
     */
    public KeyGenerator getKeyGenerator()
    {
        return getKeyGenerator(GENERATOR_DEFAULT);
    }

    /**
     * Returns a key generator producing UID based keys; the name is not used.
     */
    public KeyGenerator getKeyGenerator(String generatorName)
    {
        // A new generator is built on every call, and the name is ignored. Each key is a fresh
        // java.rmi.server.UID string.
        KeyGenerator generator = new KeyGenerator() {

            public String generateKey() {
                return new UID().toString();
            }
        };

        return generator;
    }
}
