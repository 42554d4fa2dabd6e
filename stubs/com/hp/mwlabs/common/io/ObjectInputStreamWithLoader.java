/*
 * Stand-in for the platform's object input stream with a class loader, which is not in this
 * project: classes are resolved through the given loader, or as usual when it is null.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ObjectInputStreamWithLoader extends ObjectInputStream {

    private final ClassLoader m_loader;

    public ObjectInputStreamWithLoader(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        m_loader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (m_loader == null) {
            return super.resolveClass(desc);
        }
        return Class.forName(desc.getName(), false, m_loader);
    }
}
