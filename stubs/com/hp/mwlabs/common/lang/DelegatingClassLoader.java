/*
 * Stand-in for the platform's DelegatingClassLoader (com.hp.mwlabs.common.lang), which is not in
 * this project: a class loader that also finds classes through the delegate loaders added to it,
 * in the order they were added. m_useCount is for subclasses that guard against re-entry.
 */
package com.hp.mwlabs.common.lang;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DelegatingClassLoader extends GenericClassLoader {

    protected List m_delegates = new CopyOnWriteArrayList();

    protected int m_useCount;

    public DelegatingClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addDelegate(ClassLoader delegate) {
        if (!m_delegates.contains(delegate)) {
            m_delegates.add(delegate);
        }
    }

    public void removeDelegate(ClassLoader delegate) {
        m_delegates.remove(delegate);
    }

    /** The class from the first delegate that has it. */
    protected Class findClass(String name) throws ClassNotFoundException {
        for (Object delegate : m_delegates) {
            try {
                return ((ClassLoader) delegate).loadClass(name);
            } catch (ClassNotFoundException e) {
                // try the next delegate
            }
        }
        throw new ClassNotFoundException(name);
    }
}
