package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.lang.LocalizedRuntimeException;

/**
 * This exception is thrown when a class with a given name is found
 * more than once in the class loader delegation hierarchy.
 */
public class  DuplicateClassNameException extends LocalizedRuntimeException {
    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     */
    public DuplicateClassNameException(String bundleName, int index) {
	// Every constructor passes its arguments on to LocalizedRuntimeException unchanged, in the
	// same order.
	super(bundleName, index);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1) {
	// This is the form DisallowDupsPolicy uses: the bundle is the factory's class name, the index
	// is 900, and p1 is the duplicate Class.
	super(bundleName, index, p1);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2) {
	super(bundleName, index, p1, p2);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3) {
	super(bundleName, index, p1, p2, p3);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4) {
	super(bundleName, index, p1, p2, p3, p4);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5) {
	super(bundleName, index, p1, p2, p3, p4, p5);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     * @param p6 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
	super(bundleName, index, p1, p2, p3, p4, p5, p6);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     * @param p6 An optional argument to the exception.
     * @param p7 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
	super(bundleName, index, p1, p2, p3, p4, p5, p6, p7);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     * @param p6 An optional argument to the exception.
     * @param p7 An optional argument to the exception.
     * @param p8 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
	super(bundleName, index, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     * @param p6 An optional argument to the exception.
     * @param p7 An optional argument to the exception.
     * @param p8 An optional argument to the exception.
     * @param p9 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
	super(bundleName, index, p1, p2, p3, p4, p5, p6, p7, p8, p9);
    }

    /**
     * Construct the exception from an exception bundle name and an index
     * for the given exception within the bundle.
     * 
     * @param bundleName The name of the bundle to load.
     * @param index The index for the given exception.
     * @param p1 An optional argument to the exception.
     * @param p2 An optional argument to the exception.
     * @param p3 An optional argument to the exception.
     * @param p4 An optional argument to the exception.
     * @param p5 An optional argument to the exception.
     * @param p6 An optional argument to the exception.
     * @param p7 An optional argument to the exception.
     * @param p8 An optional argument to the exception.
     * @param p9 An optional argument to the exception.
     * @param p10 An optional argument to the exception.
     */
    public DuplicateClassNameException(String bundleName, int index, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10) {
	super(bundleName, index, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10);
    }

}
