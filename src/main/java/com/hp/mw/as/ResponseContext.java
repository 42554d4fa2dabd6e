package com.hp.mw.as;

/**
 * A name-keyed property store. clear() must empty it, so a pooled instance carries nothing into
 * the next request.
 */
public interface ResponseContext {
    void setProperty(java.lang.String name, java.lang.Object value);

    java.lang.Object getProperty(java.lang.String name);

    void removeProperty(java.lang.String name);

    boolean hasProperty(java.lang.String name);

    java.util.Iterator getPropertyNames();

    void clear();
}
