package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.ConfigurationListener;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.Target;
import com.hp.mwlabs.as.services.library.OptionalPackage;

import java.io.File;
import java.util.List;

/** Interface to the Application Class Loader Service
 * Designed to return Application specific Classloaders
 *
 */
public interface ApplicationClassLoaderManager extends Service,
                                                       Animatable,
                                                       Reconfigurable,
                                                       Target,
                                                       ConfigurationListener
{
    /**
     * Returns an Application specific ClassLoader based on the id, name and library dependencies
     * @param appId App identifier (probably ApplicationIdentifier!!)
     * @param location The locator (e.g file, jar, remote jar etc)
     * @param pkgs
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader(Object appId,
                                          String location,
                                          OptionalPackage[] pkgs)
        throws MismatchedPackagesException;

    /**
     * Returns an Application specific ClassLoader based on the id and name
     * @param appId App identifier (probably ApplicationIdentifier)
     * @param location The locator (e.g file, jar, remote jar etc)
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader(Object appId,
                                          String location)
        throws MismatchedPackagesException;

    /**
     * Returns an Application specific ClassLoader based on the id and library dependencies
     * @param appId App identifier (probably ApplicationIdentifier)
     * @param pkgs
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader(Object appId,
                                          OptionalPackage[] pkgs)
        throws MismatchedPackagesException;

    /**
     * Returns an Application specific ClassLoader based on the id
     * @param appId App identifier (probably ApplicationIdentifier)
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader(Object appId)
        throws MismatchedPackagesException;

    
    /**
     * Returns an Application specific ClassLoader based on the library dependencies
     * @param pkgs
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader(OptionalPackage[] pkgs)
        throws MismatchedPackagesException;
    
    /**
     *    Returns an Application specific ClassLoader without package dependencies
     * @return returns a delegating classloader with appropriate parent
     * @throws MismatchedPackagesException
     */
    ClassLoader getApplicationClassLoader()
        throws MismatchedPackagesException;

    /**
     * Attempts to remove an Application Class Loader that mathcs the id
     * and name specified.
     * @param appId
     * @param location
     * @return true if an application matches the location specified.
     */
    boolean removeApplicationClassLoader(Object appId, String location);

    /**
     * Removes all Application Class Loaders that match the appId specified.
     * @param appId
     * @return true if any items were removed.
     */
    boolean removeAllApplicationClassLoaders(Object appId);

    /**
     * Get all application class loaders for a specific applicationied
     * @param appId represents the applicationidentifier
     * @return Returns all application class loaders for a specific applicationIdentifier
     */
    List getApplicationClassLoaderVersions(Object appId);
    
    /**
     * Defines the policy for the classloaders
     * @param policyId
     */
    void setClassLoaderPolicy(int policyId);


    public static final String TEMP_DIR = System.getProperty("java.io.tmpdir")
                                  + File.separator 
                                  + "classloader"
                                  + File.separator 
                                  + System.getProperty("com.hp.pid");


}
