/*
 * Stand-in for the platform's GenericClassLoader (com.hp.mwlabs.common.lang), which is not in this
 * project: a ClassLoader with a parent, whose loadClass(String, boolean) subclasses override.
 */
package com.hp.mwlabs.common.lang;

public class GenericClassLoader extends ClassLoader {

    public GenericClassLoader() {
        super();
    }

    public GenericClassLoader(ClassLoader parent) {
        super(parent);
    }
}
