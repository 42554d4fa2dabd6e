package com.hp.mwlabs.as.services.classloader;

import java.util.Iterator;

/**
 * This exposes the allowed policies.
 */
public interface ClassLoaderPolicy {

    /**
     * Return the first class found in an iteration through the delegation hierarchy.
     */
    public static final int RETURN_FIRST_CLASS = 0;

    /**
     * Return the first class found in an iteration through the delegation hierarchy,
     * logging a warning message for any other class of the same name found in the hierarchy.
     */
    public static final int RETURN_FIRST_CLASS_WARN_DUPS = 1;

    /**
     * Find the class in each class loader in the delegation hierarchy, throwing an exception
     * if more than one class of the given name is found.
     */
    public static final int DISALLOW_DUPLICATE_CLASSES = 2;

    /**
     * ClassLoaderPolicyFactory.getPolicy maps the three ids above to implementations. Any other id
     * falls back to return-first behaviour after a warning.
     */
    public Class loadClassViaDelegate( String className, Iterator iterator, ClassLoader pairedLoader )
        throws DuplicateClassNameException, ClassNotFoundException;

    public void removeDelegate(ClassLoader delegate);

}
