package com.hp.mwlabs.as.services.classloader;

/**
 * Any <code>ClassLoader</code> implementing this interface must also
 * implement a method:
 * <pre>
 *  boolean isAccessAllowed(ClassLoader loader);
 * </pre>
 * which returns true if <code>loader</code> can access the classes
 * which are visible from the <code>TypedClassLoader</code>.
 */
public interface TypedClassLoader
{
    /**
     * Values getType() may return. UNSPECIFIED is 0; callers compare against these constants
     * rather than literal numbers.
     */
    int UNSPECIFIED = 0;
    int WAR = 1;
    int EJB = 2;

    int getType();

    /**
     * Returns true if access is allowed.
     *
     * Expected semantics:
     * <li>A <code>WAR</code> class loader can access any class,
     * but doesn't relinquish access to its own objects.
     * <li>A <code>EJB</code> class loader can only access its own objects,
     * as well as common classes which are part of the runtime.
     *
     * Consequences are:
     * <li>a <code>EJB</code> class loader cannot use a <code>WAR</code> one
     * <li>a <code>WAR</code> class loader can use <code>EJB</code> or
     * <code>WAR</code> class loaders.
     */
    boolean isAccessAllowed(ClassLoader loader);
}
