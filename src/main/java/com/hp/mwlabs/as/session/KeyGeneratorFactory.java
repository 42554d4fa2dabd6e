package com.hp.mwlabs.as.session;

import com.hp.mwlabs.as.session.store.KeyGenerator;

import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Factory for generator instances.
 *
 */
public final class KeyGeneratorFactory {
    public final static String GENERATOR_DEFAULT = "$DEFAULT$";

    private static KeyGeneratorFactory m_factory;

    private static final SecureRandom m_random = new SecureRandom();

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
     * Returns a key generator producing random keys; the name is not used.
     */
    public KeyGenerator getKeyGenerator(String generatorName)
    {
        // A new generator is built on every call, and the name is ignored. Each key is 96
        // bits from a SecureRandom, in hex.
        return new KeyGenerator() {

            public String generateKey() {
                byte[] key = new byte[12];
                m_random.nextBytes(key);
                return HexFormat.of().formatHex(key);
            }
        };
    }
}
