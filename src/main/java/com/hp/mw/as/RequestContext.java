/*
 * Declares a mutable name-to-object property map with set, get, remove, existence check, name
 * iteration and clearing.
 */
package com.hp.mw.as;

import java.util.Iterator;

public interface RequestContext {

    public void setProperty(String name, Object value);

    public Object getProperty(String name);

    public void removeProperty(String name);

    public boolean hasProperty(String name);

    public Iterator getPropertyNames();

    public void clear();

}
