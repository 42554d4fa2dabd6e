package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.lang.LocalizedClassNotFoundException;
import com.hp.mwlabs.common.lang.GenericClassLoader;

/**
 * This is an extension of the GenericClassLoader which will delegate to the parent class loader
 * if missing a given class.
 */
public class GenericDelegateClassLoader extends GenericClassLoader implements TypedClassLoader {

    public GenericDelegateClassLoader(ClassLoader parent) {
        super(parent);
    }

    public GenericDelegateClassLoader() {
        super();
    }

    /**
     * Returns the type of this class loader.
     */
    public int getType() {
        return 0;
    }

    /**
     * Access is always allowed to applications.
     */
    public boolean isAccessAllowed(ClassLoader loader) {
        return true;
    }

    /**
     * Loads child first, so this loader's own findClass runs before the parent is asked. The
     * method is synchronized, so two threads cannot both define the same name through this loader.
     */
    protected synchronized  Class loadClass( String name,
                           boolean resolve)
            throws ClassNotFoundException {

             // First, check if the class has already been loaded. 
             Class theClass = findLoadedClass(name);
             if (theClass == null) {
                // Any ClassNotFoundException from the parent is replaced by a localized one naming
                // the class, and the original exception is not kept.
                try {
                     try {
                         theClass = findClass(name);
                     } catch (ClassNotFoundException cnf) {
                    // Will have been thrown by findClass
                         ClassLoader parent = getParent();
                         if(parent instanceof ApplicationClassLoader){
                             // An ApplicationClassLoader parent is told which loader asked,
                             // through its two-argument loadClass.
                             theClass = ((ApplicationClassLoader)parent).loadClass(name,this);
                         } else  {
                             theClass = getParent().loadClass(name);
                         }
                     }
                   } catch (ClassNotFoundException e) {
                 // If the class isn't here either, have to throw.
                        throw new LocalizedClassNotFoundException(LocalizedClassNotFoundException.CLASS,2,name);
                 }
             }
             if (resolve) {
                 resolveClass(theClass);
             }
             return theClass;
    }

}
