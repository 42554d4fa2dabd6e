/*
 * Stand-in for the platform's DTD resolver (com.hp.mw.common.xml), which is not in this project:
 * resolves a registered public id to its local DTD file, and any other DTD, or a registered one
 * whose file is missing, to an empty source. It never reaches the network.
 */
package com.hp.mw.common.xml;

import java.io.File;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DTDResolver implements EntityResolver {

    private static final DTDResolver INSTANCE = new DTDResolver();

    private final Map<String, String> m_dtds = new ConcurrentHashMap<String, String>();

    public static DTDResolver getInstance() {
        return INSTANCE;
    }

    public void registerDTD(String publicId, String file) {
        m_dtds.put(publicId, file);
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        String file = publicId == null ? null : m_dtds.get(publicId);
        if (file != null && new File(file).isFile()) {
            return new InputSource(new File(file).toURI().toString());
        }
        return new InputSource(new StringReader(""));
    }
}
