/*
 * Stand-in for the platform's bindings table (com.hp.mwlabs.common.naming), which is not in this
 * project: the objects bound in one context, by their single-component names.
 */
package com.hp.mwlabs.common.naming;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

public class GenericBindings {

    private final Map<String, Object> m_bindings = new LinkedHashMap<String, Object>();

    public synchronized boolean contains(Name name) {
        return m_bindings.containsKey(name.toString());
    }

    public synchronized Object lookup(Name name) throws NameNotFoundException {
        if (!contains(name)) {
            throw new NameNotFoundException("The name '" + name + "' was not found");
        }
        return m_bindings.get(name.toString());
    }

    public synchronized boolean isContext(Name name) {
        return m_bindings.get(name.toString()) instanceof Context;
    }

    public synchronized void bind(Name name, Object obj) throws NameAlreadyBoundException {
        if (contains(name)) {
            throw new NameAlreadyBoundException(name.toString());
        }
        m_bindings.put(name.toString(), obj);
    }

    public synchronized void rebind(Name name, Object obj) {
        m_bindings.put(name.toString(), obj);
    }
}
