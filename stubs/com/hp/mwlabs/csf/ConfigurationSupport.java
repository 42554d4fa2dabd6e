/*
 * Stand-in for the service framework's ConfigurationSupport (com.hp.mwlabs.csf), which is not in
 * this project: typed access to the attributes of a service's configuration document by path
 * ("/root/child"), with a change check against the document it replaced, write-back to the
 * configuration's file, and a reader/writer lock for callers that combine several steps.
 */
package com.hp.mwlabs.csf;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationManager;
import com.hp.mwlabs.common.util.ReaderWriterLock;

public class ConfigurationSupport {

    private final ReaderWriterLock m_lock = new ReaderWriterLock();

    private final String m_rootTag;

    private Document m_document;

    private java.net.URL m_url;

    /** The document the current one replaced; null before the first update. */
    private Document m_previous;

    public ConfigurationSupport(ConfigurationManager manager, Configuration configuration, String rootTag)
        throws ConfigurationException {
        m_rootTag = rootTag;
        m_document = check(configuration.getDocument());
        m_url = configuration.getURL();
    }

    private Document check(Document document) throws ConfigurationException {
        if (!document.getDocumentElement().getNodeName().equals(m_rootTag)) {
            throw new ConfigurationException("configuration root is not " + m_rootTag);
        }
        return document;
    }

    /** Takes the new configuration; changes are judged against the one it replaces. */
    public void update(Configuration configuration) throws ConfigurationException {
        Document document = check(configuration.getDocument());
        m_previous = m_document;
        m_document = document;
        m_url = configuration.getURL();
    }

    /** Re-reads the configuration from its file. */
    public void update() throws ConfigurationException {
        try {
            URLConnection connection = m_url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                update(new Configuration(document, m_url, connection.getLastModified()));
            }
        } catch (ConfigurationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationException(e.toString());
        }
    }

    /** Writes the configuration back to its file. */
    public void persist() throws ConfigurationException {
        try {
            URLConnection connection = m_url.openConnection();
            connection.setDoOutput(true);
            try (Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                DomUtils.writeDocument(m_document, out, "UTF-8");
            }
        } catch (Exception e) {
            throw new ConfigurationException(e.toString());
        }
    }

    private static Element element(Document document, String path) {
        Element element = document == null ? null : document.getDocumentElement();
        String[] steps = path.substring(1).split("/");
        if (element == null || !element.getNodeName().equals(steps[0])) {
            return null;
        }
        for (int i = 1; i < steps.length && element != null; i++) {
            element = DomUtils.getFirstChildElementByTagName(element, steps[i]);
        }
        return element;
    }

    private static String value(Document document, String path, String name, String defaultValue) {
        Element element = element(document, path);
        return element == null ? defaultValue : DomUtils.getAttributeValue(element, name, defaultValue);
    }

    public String getAttribute(String path, String name, String defaultValue) {
        return value(m_document, path, name, defaultValue);
    }

    public int getAttribute(String path, String name, int defaultValue) {
        return Integer.parseInt(getAttribute(path, name, Integer.toString(defaultValue)).trim());
    }

    public boolean getAttribute(String path, String name, boolean defaultValue) {
        return Boolean.valueOf(getAttribute(path, name, boolToStr(defaultValue)).trim()).booleanValue();
    }

    public void setAttribute(String path, String name, String value) throws ConfigurationException {
        Element element = element(m_document, path);
        if (element == null) {
            throw new ConfigurationException("no element at " + path);
        }
        element.setAttribute(name, value);
    }

    /** Whether the attribute (or its default) differs from the one in the replaced configuration. */
    public boolean hasChanged(String path, String name, String defaultValue) {
        String now = getAttribute(path, name, defaultValue);
        return !now.equals(value(m_previous, path, name, defaultValue));
    }

    public boolean hasChanged(String path, String name, int defaultValue) {
        return hasChanged(path, name, Integer.toString(defaultValue));
    }

    public boolean hasChanged(String path, String name, boolean defaultValue) {
        return hasChanged(path, name, boolToStr(defaultValue));
    }

    protected static String boolToStr(boolean value) {
        return value ? "true" : "false";
    }

    public void lockForRead() {
        m_lock.acquire(this, 1);
    }

    public void lockForWrite() {
        m_lock.acquire(this, -1);
    }

    public void unlock() {
        m_lock.release(this);
    }
}
