/*
 * Stand-in for the platform's adaptable object output stream, which is not in this project: an
 * ObjectOutputStream that hands each object to the adapter, when one is given.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class AdaptableObjectOutputStream extends ObjectOutputStream {

    private final ObjectOutputStreamAdapter m_adapter;

    public AdaptableObjectOutputStream(OutputStream out, ObjectOutputStreamAdapter adapter) throws IOException {
        super(out);
        m_adapter = adapter;
        enableReplaceObject(adapter != null);
    }

    protected Object replaceObject(Object obj) throws IOException {
        return m_adapter.replaceObject(obj);
    }
}
