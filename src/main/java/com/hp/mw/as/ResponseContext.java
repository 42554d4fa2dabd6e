/*
 * Declares a store of named object properties that can be read, tested, removed, listed and
 * emptied.
 */
package com.hp.mw.as;

import java.util.Iterator;

public interface ResponseContext {
    void setProperty(String name, Object value);

    Object getProperty(String name);

    void removeProperty(String name);

    boolean hasProperty(String name);

    Iterator getPropertyNames();

    void clear();
}
