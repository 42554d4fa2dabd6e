/*
 * Stand-in for the service framework's Configuration (com.hp.mw.csf), which is not in this
 * project: a service's configuration document with the URL of its file and the time it last
 * changed.
 */
package com.hp.mw.csf;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Configuration {

    private final Document m_document;

    private final URL m_url;

    private final long m_timestamp;

    public Configuration(Document document, URL url, long timestamp) {
        m_document = document;
        m_url = url;
        m_timestamp = timestamp;
    }

    public Document getDocument() throws ConfigurationException {
        return m_document;
    }

    public Element getDocumentElement() {
        return m_document.getDocumentElement();
    }

    public URL getURL() {
        return m_url;
    }

    /** The URL of a path taken against the configuration file's URL. */
    public URL getRelativeURL(String path) throws MalformedURLException {
        return new URL(m_url, path);
    }

    public long getTimestamp() {
        return m_timestamp;
    }
}
