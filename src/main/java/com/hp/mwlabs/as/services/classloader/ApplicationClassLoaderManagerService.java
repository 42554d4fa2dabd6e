/*
 * Hands out one class loader per application or module key, building it on first request and
 * reusing it afterwards. Each new loader gets a parent LibraryClassLoader made from the library
 * manager's libraries plus any libraries found for the requested optional packages. Loaders are
 * cached in an inner archive whose map is locked on every access, and a dotted key also registers
 * the same loader under the part before the first dot. The library methods read a cloned
 * configuration document and change the real one through the context's modifyConfiguration, then
 * reconfigure the service. The lifecycle methods defer to LibraryService, and destroyService also
 * empties and drops the archive.
 */
package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.net.URLUtils;
import com.hp.mw.common.util.ResourceManager;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.common.xml.XPathUtils;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationModifier;
import com.hp.mw.csf.Product;
import com.hp.mw.csf.ProductDescriptor;
import com.hp.mw.csf.ProductDescriptorSupport;
import com.hp.mw.csf.ServiceException;
import com.hp.mwlabs.as.services.library.LibraryManager;
import com.hp.mwlabs.as.services.library.LibraryProxy;
import com.hp.mwlabs.as.services.library.LibraryService;
import com.hp.mwlabs.as.services.library.OptionalPackage;
import com.hp.mwlabs.as.services.library.OptionalPackagesLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

public class ApplicationClassLoaderManagerService
    extends LibraryService
    implements ApplicationClassLoaderManager, Product {
    // Constants
    /**
     * CLASS serves both as the resource bundle name for messages and as the product descriptor
     * name.
     */
    public static final String CLASS = ApplicationClassLoaderManagerService.class.getName();
    private Logger m_log = LogChannelFactory.getChannel().getLogger();

    /**
     * Key used whenever the application argument is null, so every call without an application
     * shares one loader.
     */
    public static final String DEFAULT_APP_CLASS_LOADER = "HPAS_DEFAULT";

    /**
     * The only store of loaders; every lookup and removal in this class goes through it.
     */
    private ApplicationClassLoaderArchive m_archive =
        new ApplicationClassLoaderArchive();
    /**
     * Read only when a loader is created, so changing it has no effect on loaders already cached.
     */
    private int m_policyId = ClassLoaderPolicy.RETURN_FIRST_CLASS;


    // error messages
    public static final String CANNOT_REGISTER_MBEAN = "cannotRegisterMbean";
    public static final String CANNOT_UNREGISTER_MBEAN =
        "cannotUnregisterMbean";
    // info messages

    public static final String LIST_CLEARED = "listCleared";
    public static final String PARENT_CLASSLOADER_CREATED =
        "parentClassLoaderCreated";
    public static final String DEFAULT_APP_CLASSLOADER_UPDATED =
        "defaultAppClassloaderUpdated";
    public static final String APP_CLASSLOADER_CREATED = "appClassLoaderCreated";

    // warn messages
    public static final String OPTIONAL_PACKAGE_NOT_FOUND =
        "optPackageNotFound";
    public static final String DIRECTORY_NOT_CLEARED = "dirNotCleared";

    // Initialize the service.
    public void initializeService()
        throws ServiceException {
        super.initializeService();
    }

    // Start the service.
    public void startService()
        throws ServiceException {
        super.startService();
    }

    // Stop the service.
    public void stopService()
        throws ServiceException {
        super.stopService();
    }

    // Destroy the service.
    public void destroyService()
        throws ServiceException {
        super.destroyService();
        // The map is emptied under its own lock before the reference is dropped, so later lookups
        // find no archive.
        m_archive.clear();
        m_archive = null;
    }

    /**
     * Take any action required when reconfiguring the service.
     */
    public void reconfigureService() {
        super.reconfigureService();
    }

    // Deploy a service instance.
    public void deploy( String name, String[][] params ) {
        super.deploy(name, params);
    }

    // Undeploy a service instance.
    public void undeploy( String name ) {
        super.undeploy(name);
    }

    public ClassLoader getApplicationClassLoader( Object application )
        throws MismatchedPackagesException {
        return getApplicationClassLoader(application, null, null);

    }

    public ClassLoader getApplicationClassLoader(
        OptionalPackage[] optPackages )
        throws MismatchedPackagesException {
        return getApplicationClassLoader(null, null, optPackages);

    }

    public ClassLoader getApplicationClassLoader(
        Object application,
        String module )
        throws MismatchedPackagesException {

        return getApplicationClassLoader(application, module, null);

    }

    public ClassLoader getApplicationClassLoader(
        Object application,
        String module,
        OptionalPackage[] optPackages )
        throws MismatchedPackagesException {

        // A null application selects the default key and ignores the module; a null module uses
        // the application object itself as the key; otherwise the key is the two joined by a dot.
        // For example, application "shop" with module "web" gives "shop.web", and creating that
        // loader also stores it under "shop".
        return m_archive.get(
            (application == null
                ? DEFAULT_APP_CLASS_LOADER
                : (module == null
                    ? application
                    : application + "." + module)), optPackages);
    }

    public ClassLoader getApplicationClassLoader(
        Object application,
        OptionalPackage[] optPackages )
        throws MismatchedPackagesException {

        return getApplicationClassLoader(application, null, optPackages);
    }

    public ClassLoader getApplicationClassLoader()
        throws MismatchedPackagesException {

        return getApplicationClassLoader(null, null, null);
    }

    /**
     * This method removes the indicated application classloader for the
     * given module.
     *
     * @param application the application identifier
     * @param module the module type
     * @return true if the classloader was found and removed, false otherwise
     */
    public boolean removeApplicationClassLoader(
        Object application,
        String module ) {
        // Builds the key as the lookups do but with no default-key case. Removing "shop.web"
        // leaves the "shop" alias that the archive's get added, so that loader can still be
        // returned for "shop".
        return m_archive.remove(
            (module == null ? application : application + "." + module));
    }

    /**
     * This method removes all of the application classloaders whose keys
     * start with the application identifier.
     *
     * @param application the application identifier
     * @return true if any classloader was found and removed, false otherwise
     */
    public boolean removeAllApplicationClassLoaders( Object application ) {
        // Matching is by string prefix, so passing "shop" also removes keys such as "shopping" and
        // "shop.web".
        return m_archive.removeAll(application);
    }

    /**
     * This method retrieves the keys of all classloaders for a given application
     *
     * @param application the application identifier
     * @return List of class loader keys applicable for the application
     */
    public List getApplicationClassLoaderVersions( Object application ) {
        // Uses the same prefix match as removal, so the list can include alias keys and keys of
        // other applications that share the prefix.
        return m_archive.getAll(application);
    }

    public void setClassLoaderPolicy( int policy ) {
        // The loader is built with this id, so the policy holds only for loaders created after
        // this call.
        this.m_policyId = policy;
    }

    /**
     * Get the product descriptor.
     */
    public ProductDescriptor getProductDescriptor() {
        return (new ProductDescriptorSupport(CLASS, "product"));
    }

    /**
     * Add a new library.
     */
    public void addLibrary( final String libName, final String libURL ) {
        // The check runs on a clone of the configuration. A name that is already present is
        // rejected with an IllegalArgumentException carrying a message from the bundle named by
        // CLASS.
        try {
            // see if the name already exists in the configuration doc
            if (XPathUtils.isAttributeValueInNodes(
                m_context.cloneConfiguration().getDocument(),
                LibraryManager.TAG_LIBRARY,
                LibraryManager.ATTR_NAME,
                libName)) {
                throw new IllegalArgumentException(
                    ResourceManager.formatString(
                        CLASS,
                        "libraryExists",
                        libName));
            }

            // if not, add it
            m_context.modifyConfiguration( new ConfigurationModifier() {
                // Returns true only when the element was appended; a DOMException is swallowed and
                // the result stays false.
                public boolean modifyConfiguration( Configuration conf )
                    throws ConfigurationException {
                    boolean res = false;
                    try {
                        Document doc = conf.getDocument();

                        // create the library element
                        Element libElem = doc.createElement(LibraryManager.TAG_LIBRARY);

                        // addAttribute skips null values, so a null name leaves the element
                        // without a name attribute.
                        addAttribute(libElem, LibraryManager.ATTR_NAME, libName);
                        addAttribute(
                            libElem,
                            LibraryManager.ATTR_LOCATION,
                            URLUtils.getFileURL(libURL));

                        // append it to the root element
                        doc.getDocumentElement().appendChild(libElem);

                        res = true;
                    } catch( DOMException ex ) {}

                    return res;
                }

                private void addAttribute(
                    Element elem,
                    String attribute,
                    String value )
                    throws DOMException {
                    if (elem != null && value != null) {
                        elem.setAttribute(attribute, value);
                    }
                }
            } );
        } catch( ConfigurationException ex ) {
            // A failure either in the existence check or in the change becomes an
            // IllegalStateException, and reconfigureService is then skipped.
            throw new IllegalStateException(ex.toString());
        }

        // Reached only when the configuration change returned without an exception.
        reconfigureService();
    }

    /**
     * Remove a library.
     */
    public boolean removeLibrary( final String libName ) {
        // Stays true unless the name is absent or a ConfigurationException occurs.
        boolean res = true;
        try {
            // determine if the name exists in the configuration
            if (XPathUtils
                .isAttributeValueInNodes(
                    m_context.cloneConfiguration().getDocument(),
                    LibraryManager.TAG_LIBRARY,
                    LibraryManager.ATTR_NAME,
                    libName)) {
                m_context.modifyConfiguration( new ConfigurationModifier() {
                    public boolean modifyConfiguration( Configuration conf )
                        throws ConfigurationException {
                        boolean res = false;
                        try {
                            Document doc = conf.getDocument();
                            // find the node
                            Element libElem =
                                (Element) XPathUtils.getNodeWithAttributeValue(
                                    doc,
                                    LibraryManager.TAG_LIBRARY,
                                    LibraryManager.ATTR_NAME,
                                    libName);
                            // The element is looked up again in the live document. When it is
                            // gone, this modifier returns false, but the outer result is not
                            // changed by that value.
                            if (libElem != null) {
                                // remove it
                                doc.getDocumentElement().removeChild(libElem);
                                res = true;
                            }
                        } catch( DOMException ex ) {}
                        return res;
                    }
                } );

                // do the reconfiguration
                reconfigureService();
            } else {
                // No library element with this name exists, so nothing is changed and the service
                // is not reconfigured.
                res = false;
            }
        } catch( ConfigurationException ex ) {
            res = false;
        }
        return res;
    }

    /**
     * Get the names of all the libraries.
     */
    public String[] getLibraryNames() {
        // Remains null when reading the configuration fails; an empty array is returned when there
        // are no library elements.
        String[] names = null;

        try {
            // get the configuration document
            Document doc = m_context.cloneConfiguration().getDocument();
            // iterate through all the libraries

            NodeIterator libs = XPathUtils.getNodes(doc, LibraryManager.TAG_LIBRARY);
            Element libElem = null;
            List libraryNames = new ArrayList();
            // The iterator returns null once it is exhausted. An element with no name attribute
            // adds an empty string, as DOM getAttribute returns that for a missing attribute.
            while ((libElem = (Element) libs.nextNode()) != null) {
                libraryNames.add(libElem.getAttribute(LibraryManager.ATTR_NAME));
            }
            names = (String[]) libraryNames.toArray(new String[0]);
        } catch( ConfigurationException ex ) {}

        return names;
    }

    /**
     * Get URL of a library.
     */
    public String getLibraryURL( String libName ) {
        // Null when no element has this name or reading fails; an empty string when the element
        // lacks a location attribute.
        String url = null;
        try {
            // get the configuration document
            Document doc = m_context.cloneConfiguration().getDocument();

            // find the node
            Element libElem =
                (Element) XPathUtils.getNodeWithAttributeValue(
                    doc,
                    LibraryManager.TAG_LIBRARY,
                    LibraryManager.ATTR_NAME,
                    libName);
            if (libElem != null) {
                // get attribute value
                url = libElem.getAttribute(LibraryManager.ATTR_LOCATION);
            }
        } catch( ConfigurationException ex ) {}
        return url;
    }

    /**
     * An inner class, not static, so it uses the outer logger, policy id and library manager.
     */
    class ApplicationClassLoaderArchive {

        /**
         * Maps string keys to ApplicationClassLoader instances, and one loader may appear under
         * both its full key and its alias. Every method locks on this map.
         */
        private HashMap m_applicationClassLoaders = new HashMap();

        public ClassLoader get( Object key )
            throws MismatchedPackagesException {
            return get(key, null);
        }

        /**
         * The lookup, the creation and both puts happen under one lock, so concurrent first
         * requests for a key share a single loader. For a cached loader, the requested optional
         * packages are passed to checkValidity instead of building a new parent.
         */
        public ClassLoader get( Object key, OptionalPackage[] optPacks )
            throws MismatchedPackagesException {
            ApplicationClassLoader loader = null;
            synchronized (m_applicationClassLoaders) {
                loader = (ApplicationClassLoader) m_applicationClassLoaders.get(key);
                if (loader == null) {
                    LibraryClassLoader libraryClassLoader =
                        new LibraryClassLoader(
                            getApplicationLibraryProxies(optPacks));
                    // Logs the number of optional packages requested, which is zero when the array
                    // is null.
                    m_log.debug(
                        PARENT_CLASSLOADER_CREATED,
                        key,
                        (optPacks == null ? new Integer(0) : new Integer(optPacks.length)));
                    loader =
                        new ApplicationClassLoader(
                            libraryClassLoader,
                            key,
                            m_policyId);
                    m_log.info(APP_CLASSLOADER_CREATED, key);
                    m_applicationClassLoaders.put(key, loader);
                    registerDefaultClassLoader(key, loader);
                } else {
                    // runtime checking for class loader reuse
                    loader.checkValidity(optPacks);

                }
            }
            return loader;
        }

        /**
         * For "shop.web" this stores the loader again under "shop", replacing any loader already
         * held there. A key with no dot, or with a dot at position 0, adds no alias. Callers must
         * already hold the map lock, as get does.
         */
        private void registerDefaultClassLoader(
            Object key,
            ClassLoader loader ) {
            String k = (String) key;
            if (k != null && k.indexOf(".") > 0) {
                // register default classLoader
                // e.g., for an existing classloader app.servlet,
                // also register it as the default classloader
                // under the key app
                k = k.substring(0, k.indexOf("."));
                m_applicationClassLoaders.put(k, loader);
                m_log.info(DEFAULT_APP_CLASSLOADER_UPDATED, k);
            }
        }

        /**
         * Manager libraries come first, then the optional-package libraries. The result is null
         * rather than an empty array when neither source yields anything.
         */
        private LibraryProxy[] getApplicationLibraryProxies( OptionalPackage[] pkgs ) {
            Enumeration libs = m_manager.getLibraries();
            ArrayList proxies = new ArrayList();
            while (libs.hasMoreElements()) {
                proxies.add(libs.nextElement());
            }

            OptionalPackagesLibrary[] optPackLibs =
                getOptionalLibraryProxies(pkgs);
            if (optPackLibs != null) {
                proxies.addAll(Arrays.asList(optPackLibs));
            }

            return (
                (proxies.size() == 0)
                    ? null
                    : (LibraryProxy[]) proxies.toArray(new LibraryProxy[0]));
        }

        /**
         * @return OptionalPackagesLibrary[] if method finds corresponding
         * libraries for passed optional packages,
         * otherwise it returns null
         */
        private OptionalPackagesLibrary[] getOptionalLibraryProxies( OptionalPackage[] pkgs ) {

            // Stays null on the failure path, so an error from the manager and a lookup with no
            // results both give the caller null.
            OptionalPackagesLibrary[] optPackLibs = null;
            ArrayList proxies = new ArrayList();
            try {
                Enumeration optpckLibs =
                    m_manager.getOptionalPackagesLibrarys(pkgs);
                while (optpckLibs.hasMoreElements()) {
                    proxies.add((OptionalPackagesLibrary)optpckLibs.nextElement());
                }
                return (
                    (proxies.isEmpty())
                        ? null
                        : (OptionalPackagesLibrary[])proxies.toArray(new OptionalPackagesLibrary[0]));

            } catch( Exception e ) {
                /* There were no libraries found which are mentioned in pkgs */
                m_log.warn(OPTIONAL_PACKAGE_NOT_FOUND);
            }

            return optPackLibs;

        }

        public void clear() {
            synchronized (m_applicationClassLoaders) {
                m_applicationClassLoaders.clear();
            }
        }

        /**
         * The variable named loader holds each key. Removing through the iterator lets matches be
         * dropped while the key set is being walked. Null keys are skipped.
         */
        public boolean removeAll( Object key ) {
            Iterator itr = null;
            Object loader = null;
            boolean removed = false;
            synchronized (m_applicationClassLoaders) {
                itr = m_applicationClassLoaders.keySet().iterator();
                loader = null;
                while (itr.hasNext()) {
                    loader = (String) itr.next();
                    if (loader != null
                        && ((String) loader).startsWith((String) key)) {
                        itr.remove();
                        removed = true;
                    }
                }
            }
            return (removed);
        }

        /**
         * Returns a new list filled under the lock, so the caller can use it without holding the
         * map lock.
         */
        public List getAll( Object key ) {
            ArrayList keyVersions = new ArrayList();

            synchronized (m_applicationClassLoaders) {
                String s = null;
                Iterator itr = m_applicationClassLoaders.keySet().iterator();
                while (itr.hasNext()) {
                    s = (String) itr.next();
                    if (s != null && s.startsWith((String) key)) {
                        keyVersions.add(s);
                    }
                }
            }

            return (keyVersions);
        }

        /**
         * The containsKey test and the removal run under one lock, so the result reflects the
         * removal done by this call.
         */
        public boolean remove( Object key ) {
            synchronized (m_applicationClassLoaders) {
                if (!m_applicationClassLoaders.containsKey(key)) {
                    return (false);
                }
                m_applicationClassLoaders.remove(key);
            }
            return (true);
        }
    }
}
