/*
 * Stand-in for the platform's adaptable object input stream, which is not in this project:
 * classes come through the given loader and each object read goes through the adapter, when
 * one is given.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;
import java.io.InputStream;

public class AdaptableObjectInputStreamWithLoader extends ObjectInputStreamWithLoader {

    private final ObjectInputStreamAdapter m_adapter;

    public AdaptableObjectInputStreamWithLoader(InputStream in, ClassLoader loader, ObjectInputStreamAdapter adapter)
        throws IOException {
        super(in, loader);
        m_adapter = adapter;
        enableResolveObject(adapter != null);
    }

    protected Object resolveObject(Object obj) throws IOException {
        return m_adapter.resolveObject(obj);
    }
}
