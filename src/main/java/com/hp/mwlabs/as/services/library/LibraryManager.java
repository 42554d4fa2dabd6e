package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.common.util.ReaderWriterLock;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * LibraryManager is responsible for managing a collection of LibraryProxy's.
 *
 *
 */

public class LibraryManager {

    /**
     * Passed as the class name when building localized exceptions and messages.
     */
    public static final String CLASS = LibraryManager.class.getName();

    private Logger m_log = LogChannelFactory.getChannel().getLogger();
    protected LogChannel m_channel;

    // Library XML deployment elements
    public static final String TAG_LIBRARIES = "application-classloader-service";
    /**
     * Expected shape is a root application-classloader-service holding library elements with name
     * and url attributes. Tag names are compared case-sensitively.
     */
    public static final String TAG_LIBRARY = "library";

    // Library XML deployment element attributes
    public static final String ATTR_NAME = "name"; // Library Name
    public static final String ATTR_LOCATION = "url"; // Library Location

    // Date at which this manager (Library) was last changed
    private Date m_modTime;

    // Libraries bean
    protected LibraryBean m_library;

    // Optional Packages bean
    protected OptionalPackageBean m_optionalPackage;

    // Access guard to protect add, remove, and destroy methods.
    private ReaderWriterLock m_lock;

    // Message id for log messages
    public static final String UNABLE_TO_REGISTER_LIB_MBEAN = "unableToRegisterLibMbean";
    /**
     * These two hold digits because they are parsed with Integer.parseInt into message ids. A
     * non-numeric value would throw NumberFormatException.
     */
    public static final String ADD_NULL_LIBRARY = "900";
    public static final String REMOVE_NULL_LIBRARY = "901";
    public static final String ADDED_LIBRARY = "addedLibrary";
    public static final String REMOVED_LIBRARY = "removedLibrary";
    public static final String REMOVED_ALL_LIBS = "removedAllLibs";
    public static final String ADDED_OPT_PKGS_LIB = "addedOptPkgsLib";
    public static final String REMOVED_OPT_PKGS_LIB = "removedOptPkgsLib";
    public static final String REMOVED_ALL_OPT_PKGS_LIBS = "removedAllOptPkgsLibs";
    public static final String UNABLE_TO_UNREGISTER_LIB_MBEAN = "unableToUnregisterLibMbean";
    public static final String UNABLE_TO_ACQUIRE_LOCK = "unableToAcquireLock";
    public static final String REQUIRED_ATTRIBUTE_MISSING = "reqAttrMissing";
    public static final String IGNORE_UNKNOWN_NODE = "ignoreUnknownNode";
    public static final String INVALID_DOCUMENT_TYPE = "invalidDocumentType";
    public static final String NO_DOC_ELEMENT_FOUND = "noDocElemFound";
    public static final String UNEXPECTED_EXCEPTION = "unexpectedException";
    public static final String OPT_PKGS_NOT_FOUND = "optPkgsNotFound";
    public static final String ATTEMPTING_PLAIN_LIB_DEPLOY = "attemptingPlainLibDeploy";
    public static final String LIBRARY_NOT_FOUND = "libraryNotFound";
    public static final String LOCATION_NOT_SUPPORTED = "locationNotSupported";

    /**
     * Creates the lock, the modification date and the library beans, and registers the beans
     * under the names destroy unregisters.
     */
    public void init(String domain, String base, MBeanServer server) {
        ObjectName mbName = null;
        // Every other method needs these four fields; destroy sets three of them back to null.
        m_lock = new ReaderWriterLock();
        m_modTime = new Date();
        m_library = new LibraryBean();
        m_optionalPackage = new OptionalPackageBean();

        // register MBeans
        try {
            mbName = createMBeanName(domain, base + ".library-bean", "as.library.bean");
            server.registerMBean(new ExtendedModelMBean(m_library), mbName);
        } catch (Throwable ex) {
            m_log.info(UNABLE_TO_REGISTER_LIB_MBEAN, (mbName != null ? mbName.toString() : "null"));
        }
        try {
            mbName = createMBeanName(domain, base + ".optional-package-bean", "as.optional-package.bean");
            server.registerMBean(new ExtendedModelMBean(m_optionalPackage), mbName);
        } catch (Throwable ex) {
            m_log.info(UNABLE_TO_REGISTER_LIB_MBEAN, (mbName != null ? mbName.toString() : "null"));
        }
    }

    /**
     * Destroy's the LibraryProxy's that are currently being used and unregisters
     * the library MBeans.
     */
    public void destroy(String domain, String base, MBeanServer server) {
        ObjectName mbName = null;

        try { // protect with lock
            // Waits at most 5000 ms, with the same mode argument as reconfigure. If the lock is
            // not granted the collections are left as they are, but both MBeans are still
            // unregistered and the fields set to null.
            if (m_lock.acquire(this, -1, 5000L)) {
                removeAllOptionalPackagesLibrarys();
                removeAllLibraries();
            }

        } finally {
            m_lock.release(this);
        }

        // unregister MBeans
        try {
            // The MBean is named in the given domain with keys name=<base>.library-bean and
            // type=as.library.bean. A base containing a comma, colon or equals sign makes the
            // ObjectName malformed.
            mbName = createMBeanName(domain,
                      new StringBuffer().append(base)
                      .append(".library-bean").toString(),"as.library.bean");
            server.unregisterMBean(mbName);
        } catch (Throwable ex) {
            m_log.info(UNABLE_TO_UNREGISTER_LIB_MBEAN,
                             (mbName != null ? mbName.toString() : "null")) ;
        }
        try {
            mbName = createMBeanName(domain,
                      new StringBuffer().append(base)
                      .append(".optional-package-bean").toString(),"as.optional-package.bean");
            server.unregisterMBean(mbName);
        } catch (Throwable ex) {
            m_log.info(UNABLE_TO_UNREGISTER_LIB_MBEAN,
                             (mbName != null ? mbName.toString() : "null")) ;
        }
        // After this, methods that use the lock or the beans throw NullPointerException until init
        // runs again.
        m_library = null;
        m_optionalPackage = null;
        m_lock = null;
    }

    /**
     *
     * Reconfigures LibraryProxy's according to <code>configDoc</code>. Prior
     * to processing the supplied <code>configDoc</code>, all previously
     * configured LibraryProxy's are destroyed and removed.
     *
     * @param configDoc - XML configuration document
     *
     * @return boolean  - <code>true</code> if configDoc was successfully
     *                    processed and one or more LibraryProxy's were
     *                    reconfigured, <code>false</code> otherwise.
     */
    public boolean reconfigure(Document configDoc) {
        boolean status = false;

        try { // protect with lock
            // Both collections are cleared before loading. A document with no valid entry
            // therefore leaves the manager empty and returns false.
            if (m_lock.acquire(this, -1, -1L)) {
                removeAllOptionalPackagesLibrarys();
                removeAllLibraries();
                status = loadConfiguration(configDoc);

            } else { // failed to acquire lock
                m_log.critical(UNABLE_TO_ACQUIRE_LOCK);
            }

        } finally {
            m_lock.release(this);
        }

        return status;
    }

    /**
     *
     * This method processes the supplied XML configuration document.
     * The following XML elements within this document are recognized
     * by this parser.
     *
     * TAG_LIBRARIES
     *    TAG_LIBRARY
     *
     * @param configDoc - XML configuration document
     *
     * @return boolean - <code>true</code> if configDoc was successfully
     *                   processed and one or more LibraryProxy's were
     *                   configured, <code>false</code> otherwise.
     *
     * @see #reconfigure
     * @see #TAG_LIBRARY
     */
    private boolean loadConfiguration(Document configDoc) {
        // Status becomes true as soon as one entry passes the attribute checks and is handed on,
        // even if its deployment then only logs a warning.
        boolean status = false; // successful parsing flag
        int paramNum = 0;

        // Any throwable, including one from a single entry or a null configDoc, ends the whole
        // loop. Entries already processed stay registered, and status reflects them.
        try {
            Element rootElement = configDoc.getDocumentElement();
	    if (rootElement != null) {
                String rootNodeName = rootElement.getTagName();
                if (rootNodeName.equals(TAG_LIBRARIES)) {
                    NodeList rootChildren = rootElement.getChildNodes();
                    if (rootChildren != null && rootChildren.getLength() > 0) {
                        for (int n=0; n < rootChildren.getLength(); n++) {
                            // Reset for each child so that one rejected entry does not block the
                            // ones after it.
                            boolean sawError = false;
                            Node node = rootChildren.item(n);
                            // non-element nodes are ignored
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element e = (Element) node;
                                String nodeName = e.getTagName();
		                if (nodeName.equals(TAG_LIBRARY)) {
                                  // DOM getAttribute returns an empty string for an absent
                                  // attribute, so a missing value and a blank one both reach
                                  // length 0 after trim.
                                  String libName = e.getAttribute(ATTR_NAME).trim();
                                  if (libName.length() <= 0) {
                                      m_log.error(REQUIRED_ATTRIBUTE_MISSING
					  ,ATTR_NAME
					  ,TAG_LIBRARY);
                                      // Both attributes are checked before skipping, so an entry
                                      // missing both gets two error lines.
                                      sawError = true;
				  }
                                  String libLocation = e.getAttribute(ATTR_LOCATION).trim();
                                  if (libLocation.length() <= 0) {
                                      m_log.error(REQUIRED_ATTRIBUTE_MISSING
					  ,ATTR_LOCATION
					  ,TAG_LIBRARY);
                                      sawError = true;
				  }
                                  if (sawError == false) {
                                      processLibDeployment(libName, libLocation);
                                      status = true;
				  }

		                } else { // not TAG_LIBRARY
		                    // Unknown elements are warned about and skipped; text and comment
		                    // nodes are skipped silently.
		                    m_log.warn(IGNORE_UNKNOWN_NODE, nodeName);
                                }
                            }
                        } // for
                    }

                } else { // invalid document type
                    m_log.error(INVALID_DOCUMENT_TYPE
		      , rootNodeName
		      , TAG_LIBRARIES);
		}

            } else {
                // no document element, no valid Libs were found.
                m_log.error(NO_DOC_ELEMENT_FOUND);
            }
        } catch (Throwable thrPvm) {
            // ignore and return the current status
            m_log.warn(UNEXPECTED_EXCEPTION,thrPvm.getMessage());
	}
        return status;
    }


    /**
     * This method is responsible for interpreting the provided library's
     * name and location, and deploying or "registering" the library
     * as using whatever mechanism is appropriate.
     */
    private void processLibDeployment(String libName, String libLocation) {
        // Each entry is tried as an optional packages library first, and as a plain library only
        // when that throws OptionalPackageNotFoundException. Not-found and unsupported-location
        // errors from either attempt are logged and swallowed, so one bad entry does not stop the
        // others.
        try {
            //try as an optional package library.
            addOptionalPackagesLibrary(libName, libLocation);
        } catch (OptionalPackageNotFoundException optPkgExcp) {
            m_log.info(OPT_PKGS_NOT_FOUND, libName, libLocation, ((LocalizedException)optPkgExcp).getMessage());
            // Recover by attempting to try to register as a plain library.
            m_log.info(ATTEMPTING_PLAIN_LIB_DEPLOY, libName);
            try {
                addLibrary(libName, libLocation);
            } catch (LibraryNotFoundException libExcp) {
                m_log.warn(LIBRARY_NOT_FOUND, libName, libLocation, ((LocalizedException)libExcp).getMessage());
            } catch (LocationNotSupportedException locNotSupExcp) {
                m_log.warn(LOCATION_NOT_SUPPORTED, libName, libLocation);
            }
        } catch (LibraryNotFoundException libExcp) {
            m_log.warn(LIBRARY_NOT_FOUND, libName, libLocation, ((LocalizedException)libExcp).getMessage());
        } catch (LocationNotSupportedException locNotSupExcp) {
            m_log.warn(LOCATION_NOT_SUPPORTED, libName, libLocation);
        }
    }

    /**
     * Adds a LibraryProxy to the collection of LibraryProxy's.
     *
     * @param libName       - library name
     * @param libUrlSpec    - string containing the URL for the given library
     * @throws LibraryNotFoundException if the library definition is not found
     */
    private void addLibrary(String libName, String libUrlSpec) throws LibraryNotFoundException, LocationNotSupportedException {
        LibraryProxy proxy;
        // A null name or spec is rejected with LocalizedIllegalStateException, using message id
        // 900.
        if ( libName != null && libUrlSpec != null ) {
            URL libUrl = null;
            try {
                libUrl = getProtocolURL(libUrlSpec);
                proxy = new LibraryProxy( libName, libUrl );
            } catch ( MalformedURLException mfuExcp ) {
                // A malformed spec is reported as message 100, carrying the name, the spec and the
                // cause's message.
                throw new LibraryNotFoundException(LibraryNotFoundException.CLASS,
                        100, libName, libUrlSpec, 
                        mfuExcp.getMessage() );
            }
            addLibrary( proxy );
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(ADD_NULL_LIBRARY));
        }
    }

    /**
     * Adds a LibraryProxy to the collection of LibraryProxy's.
     *
     * @param library - library proxy
     */
    private void addLibrary(LibraryProxy library) {
        // A null proxy throws. Adding a proxy the bean already holds changes nothing: there is no
        // log line and no new modification date.
        if ( library != null ) {
		    
		    //check to see if library is already added to LibraryBean
		    if ( !m_library.hasLibrary(library) ){
			//library is not currently added to Bean, add now
                	m_library.addLibrary(library);
                  m_log.info(ADDED_LIBRARY, library.getName(), library.getLibraryURL().toString() );
                	synchronized (m_modTime) {
                     	m_modTime = new Date();
                	}
		    }
	
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(ADD_NULL_LIBRARY));
        }
    }

    /**
     * Removes a LibraryProxy from the collection of LibraryProxy's.
     *
     * @param libProxy - LibraryProxy to remove
     */
    private void removeLibrary(LibraryProxy libProxy) {
        if (libProxy != null) {
            // Removing a proxy the bean does not hold is a no-op.
            if ( m_library.hasLibrary( libProxy ) ){
                m_library.remove(libProxy);
                m_log.info(REMOVED_LIBRARY, libProxy.getName(),
			                libProxy.getLibraryURL().toString() );
                synchronized (m_modTime) {
                    m_modTime = new Date();
                }
            }
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(REMOVE_NULL_LIBRARY));
        }
    }

    /**
     * Gets an enumeration of the collection of libraries.
     *
     * @return enumeration of libraries, <code>null</code> is returned if an error occurs.
     */
    public Enumeration getLibraries() {
        Enumeration libEnum = null;
        try { // protect with lock
            // The enumeration is fetched under the lock but used by the caller after the lock is
            // released.
            if (m_lock.acquire(this, 1, -1L)) {
                libEnum = m_library.getLibraries();
            } else { // failed to acquire lock
                m_log.critical(UNABLE_TO_ACQUIRE_LOCK);
                // The finally block still runs before this null is returned.
                return null;
            }
        } finally {
            m_lock.release(this);
        }

	return libEnum;
    }
    /**
     * Checks for a LibraryProxy in the collection of LibraryProxy's.
     *
     * @param library - library to find
     */
    private boolean hasLibrary(LibraryProxy library){
	return m_library.hasLibrary( library );
    }

    /**
     * Removes all libraries from the collection of libraries.
     */
    private void removeAllLibraries() {
        m_library.removeAll();
        m_log.info(REMOVED_ALL_LIBS);
        synchronized (m_modTime) {
            m_modTime = new Date();
        }
    } 

    /**
     * Adds a OptionalPackagesLibrary to the collection of libraries.
     *
     * @param libName       - library name
     * @param libUrlSpec    - string containing the URL for the given library
     * @throws OptionalPackageNotFoundException   - If the optional package names are not found.
     * @throws LibraryNotFoundException           - If the library definition is not found
     * @throws LocationNotSupportedException      - If the library location is invalid.
     */
    private void addOptionalPackagesLibrary(String libName, String libUrlSpec) throws OptionalPackageNotFoundException, LibraryNotFoundException, LocationNotSupportedException {
        OptionalPackagesLibrary proxy;
        if ( libName != null && libUrlSpec != null ) {
            URL libUrl = null;
            try {
                libUrl = getProtocolURL(libUrlSpec);
                proxy = new OptionalPackagesLibrary( libName, libUrl );
            } catch ( MalformedURLException mfuExcp ) {
                // A malformed spec is reported with message 1100, which makes processLibDeployment
                // retry it as a plain library. That retry parses the same spec and ends in
                // LibraryNotFoundException.
                throw new OptionalPackageNotFoundException(OptionalPackageNotFoundException.CLASS, 1100, mfuExcp.getMessage() );
            }
            addOptionalPackagesLibrary( proxy );
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(ADD_NULL_LIBRARY));
        }
    }

    /**
     * Adds a OptionalPackagesLibrary to the collection of libraries.
     *
     * @param proxy - optional packages library
     */
    private void addOptionalPackagesLibrary(OptionalPackagesLibrary proxy) {
	//check to see if library is already added to OptionalPackageBean
	if ( !m_optionalPackage.hasOptionalPackagesLibrary(proxy) ){
	   //library is not currently added to Bean, add now
           m_optionalPackage.addOptionalPackagesLibrary( proxy );
           // Logging and the date change happen only when the bean did not already hold this
           // library.
           m_log.info(ADDED_OPT_PKGS_LIB, proxy.getName(),
			   proxy.getLibraryURL().toString() );
           synchronized (m_modTime) {
               m_modTime = new Date();
            }
	}
    }

    /**
     * Removes a OptionalPackagesLibrary from the collection of libraries.
     *
     * @param libProxy - OptionalPackagesLibrary to remove
     */
    private void removeOptionalPackagesLibrary(OptionalPackagesLibrary libProxy) {
        if (libProxy != null) {
            if ( m_optionalPackage.hasOptionalPackagesLibrary( libProxy ) ){
                m_optionalPackage.remove(libProxy);
                m_log.info(REMOVED_OPT_PKGS_LIB, libProxy.getName(),
			                libProxy.getLibraryURL().toString() );
                synchronized (m_modTime) {
                    m_modTime = new Date();
                }
            }
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(REMOVE_NULL_LIBRARY));
        }
    }

    /**
     * Removes a OptionalPackagesLibrary from the collection of libraries.
     * @param libName       - library to remove
     * @param libUrlSpec    - string containing the URL for the given library
     * @throws OptionalPackageNotFoundException   - If the optional package names are not found.
     * @throws LibraryNotFoundException           - If the library definition is not found
     * @throws LocationNotSupportedException      - If the library location is invalid.
     */
    private void removeOptionalPackagesLibrary(String libName, String libUrlSpec)
	   throws OptionalPackageNotFoundException, LibraryNotFoundException, LocationNotSupportedException {
        if ( libName != null && libUrlSpec != null ) {
	    OptionalPackagesLibrary proxy = null ;
            URL libUrl = null;
            try {
                libUrl = getProtocolURL(libUrlSpec);
                proxy = new OptionalPackagesLibrary( libName, libUrl );
            } catch ( MalformedURLException mfuExcp ) {
                // Here a malformed spec is reported as message 100 with the name and spec, not the
                // 1100 used when adding.
                throw new OptionalPackageNotFoundException(OptionalPackageNotFoundException.CLASS,
                               100, libName, libUrlSpec, mfuExcp.getMessage() );
            }
	    removeOptionalPackagesLibrary( proxy );
        } else {
            throw new LocalizedIllegalStateException(CLASS, Integer.parseInt(REMOVE_NULL_LIBRARY));
        }
    }

    public Enumeration getOptionalPackagesLibrarys() {
        return(m_optionalPackage.getOptionalPackagesLibraries());
    }

    /**
     * Compares both version and vendor by default.
     */
    public Enumeration getOptionalPackagesLibrarys(OptionalPackage[] pkgArray) {
        return (this.getOptionalPackagesLibrarys(pkgArray,true,true));
    }

    /**
     * The filter depends on array order. A library is added on the first requested package that
     * matches by name and also by version and vendor. It is left out only when a package matching
     * by name but not by version or vendor comes before any such full match. For example, with [A,
     * B], a library holding A with the wrong version is excluded even if B matches, while one
     * holding a good A and a wrong B is kept. Libraries holding none of the requested packages are
     * included.
     */
    public Enumeration getOptionalPackagesLibrarys(OptionalPackage[] pkgArray, boolean compVersion, boolean compVendor) {
	Enumeration libEnum = null;
        try { // protect with lock
            if (m_lock.acquire(this, 1, -1L)) {
		// A null array returns every optional packages library unfiltered. An empty array has the
		// same effect, because every library then reaches the final add.
		if ( pkgArray != null ) {
	           Vector vector = new Vector();
		       //set all flags to false
		       boolean[] flags = new boolean[pkgArray.length];
		       for (int i=0; i < pkgArray.length; i++){
		           flags[i] = false;
		       }
		       
		       boolean optPkgMatch;
		       Enumeration allLibraries = m_optionalPackage.getOptionalPackagesLibraries();
	           while ( allLibraries.hasMoreElements() ) {
	               optPkgMatch = false;
		           boolean fail = false;
    	           OptionalPackagesLibrary lib = (OptionalPackagesLibrary) allLibraries.nextElement();
	               //check the required optional packages first with no checks for version and vendor.
                   for (int i=0; i < pkgArray.length && (fail == false); i++){
		               if (  lib.hasOptionalPackage(pkgArray[i],false,false) == true  ) {
		                  //then check for plus version and vendor.
			              if (  lib.hasOptionalPackage(pkgArray[i], compVersion, compVendor) == true  ){
		                     if ( optPkgMatch == false ) {
			                    vector.add(lib);
			                    optPkgMatch = true;
		                     }
		                     flags[i] = true;
		                  } else {
			                 fail = true;
	                      }
	                   }
		           }
		       if ( !optPkgMatch && !fail  ) {
			       vector.add(lib);
	           }
		       }
              libEnum = vector.elements();
              }else{
		        libEnum = m_optionalPackage.getOptionalPackagesLibraries();
		      }
            } else { // failed to acquire lock
                m_log.critical(UNABLE_TO_ACQUIRE_LOCK);
            }
        } finally {
            m_lock.release(this);
        }

	    return libEnum;
    }

    /**
     * Checks for a OptionalPackage in the collection of libraries.
     *
     * @param optPkgProxy - optional package to find
     * @return boolean true if the required optional package is fulfilled.
     */
    private boolean hasOptionalPackage(OptionalPackage optPkgProxy){
	    return m_optionalPackage.hasOptionalPackage( optPkgProxy );
    }

    /**
     * Checks for a OptionalPackage in the collection of libraries.
     *
     * @param optPkgProxy - optional package to find
     * @return boolean true if the required optional package is fulfilled.
     */
    private boolean hasOptionalPackage(OptionalPackage optPkgProxy,boolean compVersion,boolean compVendor){
	       return m_optionalPackage.hasOptionalPackage( optPkgProxy, compVersion, compVendor );
    }

    /**
     * Checks for a OptionalPackagesLibrary in the collection of libraries.
     *
     * @param libProxy - library to find
     */
    private boolean hasOptionalPackagesLibrary(OptionalPackagesLibrary libProxy){
	return m_optionalPackage.hasOptionalPackagesLibrary( libProxy );
    }

    /**
     * Removes all optional packages libraries from the collection of libraries.
     */
    private void removeAllOptionalPackagesLibrarys() {
        m_optionalPackage.removeAll();
        m_log.info(REMOVED_ALL_OPT_PKGS_LIBS);
        synchronized (m_modTime) {
            m_modTime = new Date();
        }	
    } 



    /**
     * <p>
     * This method returns a URL based on the supplied <code>urlSpec</code>.
     * The urlSpec must contain a JarURLConnection (Jar or Zip archive) as
     * defined by java.net.JarURLConnection() in order to add additionial
     * support for Jar accessors such as getJarEntry(), etc.
     * </p>
     *
     * @param        urlSpec  - url specification (i.e., lib://someserver.example/lib/sample.jar)
     * @return       URL -  url for Jar file <urlSpec>.jar="jar:"+urlSpec+"!/"
     *
     *
     */
    protected URL getProtocolURL(String urlSpec) throws MalformedURLException {

      String newURLSpec = urlSpec;

      // Only specs ending in lower-case .jar or .zip are rewritten. For example,
      // file:/opt/lib/a.jar becomes jar:file:/opt/lib/a.jar!/, and jar:file:/a.zip keeps its
      // single prefix and becomes jar:file:/a.zip!/. Any other spec, including one already ending
      // in !/, reaches the URL constructor unchanged.
      if ( urlSpec.endsWith(".jar") || urlSpec.endsWith(".zip") ) {
          // Handle the Jar or Zip option (prepend "jar:" and append "!/")
          if (!newURLSpec.startsWith("jar:")) {
              newURLSpec = "jar:" + newURLSpec;
          }
          if ( !newURLSpec.endsWith("!/") ) {
              newURLSpec = newURLSpec + "!/";
          }
      }
      // An unknown protocol or bad syntax throws MalformedURLException, which the add and remove
      // methods turn into their own not-found exceptions.
      return (new URL(newURLSpec));
    }

    /**
     * Create a new ObjectName used by this nesting mbean.  This name
     * must be unique per JVM.
     */
    protected ObjectName createMBeanName(String packageName, String instName)
            throws MalformedObjectNameException {
        return createMBeanName(packageName, instName, null);
    }

    /**
     * Create a new ObjectName used by this nesting mbean.  This name
     * must be unique per JVM.
     */
    protected ObjectName createMBeanName(String packageName, String instName,
                                         String typeName) throws MalformedObjectNameException {
        ObjectName oName;
        // With a typeName the name carries both name and type keys; without one it carries only
        // name.
        if (typeName != null) {
            Hashtable props = new Hashtable();
            props.put("name",instName);
            props.put("type",typeName);
            oName = new ObjectName(packageName, props);
        } else {
            oName = new ObjectName(packageName,"name",instName);
        }
        return oName;
    }

    /**
     * Retrieve the date at which the library(s) were changed. This date defaults at
     * initialization time and is updated whenever libraries are added or removed.
     */
    public Date getLastModified() {
        // Returns the held Date object itself. It is replaced, not modified, whenever libraries
        // are added or removed.
        return m_modTime;
    }

}
