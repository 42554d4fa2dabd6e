package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedClassNotFoundException;
import com.hp.mw.common.net.URLUtils;
import com.hp.mw.common.util.jar.JarUtils;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.util.TempDirectoryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipFile;

/**
 * The LibraryProxy gives access to the classes and resources of a Library
 * through the URL of that Library.
 */
public class LibraryProxy {  


/**
 *	Creates a LibraryProxy.
 *
 * @param		name Unique name of the Library.
 * @param		location Live URL to the Library.
 * @exception   NullPointerException Unexpected method invocation with one or more null arguments.
 * @exception   LibraryNotFoundException Attempt to reference a Library with an unknown <b>name</b>.
 * @exception   LocationNotSupportedException Unable to locate or connect to Library.
 */
public LibraryProxy(String name, URL location) throws LibraryNotFoundException, LocationNotSupportedException {
	super();
	if (name == null) throw new NullPointerException("name");
	if (location == null) throw new NullPointerException("location");
	
	m_name = name;
	
	String url = location.toString();
	// A location ending in ".jar" or ".zip" is turned into a jar URL for the archive root, e.g.
	// "file:/lib/a.jar" becomes "jar:file:/lib/a.jar!/", so class and resource names resolve
	// inside the archive. Other locations are kept as given.
	if (url.endsWith(".jar") || url.endsWith(".zip")) {
        if (!url.startsWith("jar:")) {
            url = "jar:"+url;
        }
        if (!url.endsWith("!/")){
            url = url+"!/";
        }
	}
	try{
		m_libraryURL = new URL(url);
	} catch(MalformedURLException e) {
		// MALFORMED_URL is a numeric string so it can also serve as the message id.
		throw new LocationNotSupportedException(this.getClass().getName(), Integer.parseInt(MALFORMED_URL), url);
	}
	//a local representation of the library - if has one
	m_localRep = null;
}

/**
 * Gets the URL for a class which will define the class if first loaded.
 * @param classname the class name of the class that is needed
 * @exception NullPointerException - if clazz is null
 * @exception LocalizedClassNotFoundException - if clazz is not found
*/
public URL getClass(String classname) throws LocalizedClassNotFoundException {
	if (classname == null) throw new NullPointerException("clazz");
	// "a.b.C" becomes "a/b/C.class", resolved relative to the library URL.
	String classPath = classname.replace('.','/');
	
	URL returnURL = null;
	try{
		returnURL = new URL(m_libraryURL,classPath+".class");
	} catch(MalformedURLException e) {
		returnURL = null;
	}
	// Only a malformed URL raises the exception. The class file is not checked to exist, so a
	// missing class shows up only when the URL is opened.
	if (returnURL != null) {
		return returnURL;
	} else {
		throw new LocalizedClassNotFoundException(LocalizedClassNotFoundException.CLASS,
			2, classname);
	}
}

/**
 * Opens a stream to the class definition of the given class.
 */

public InputStream getClassAsStream(String classname) throws LocalizedClassNotFoundException {
	try {
		return getClass(classname).openStream();
	} catch(IOException e) {
		throw new LocalizedClassNotFoundException(LocalizedClassNotFoundException.CLASS,
			2, classname);
	}
}

/**
 * Gets a URL representing where this resource lives in the Library.
 * @param resourceName The full path of this resource delimted by '/' (forward slashes)
 * and not starting with leading slash.
 */
public URL getResource(String resourceName) {
	// Unlike getClass, this opens the resource once to prove it can be read, and returns null
	// otherwise.
	URL result = findResource(resourceName);
	if(!exists(result)) {
		result = null;
	}
	return result;
  	
}

/**
 * True only for a non-null URL that opens; the stream is closed at once. Each check costs one
 * connection.
 */
protected boolean exists(URL url) {
	boolean answer = false;
	InputStream stream = null;
    if(url != null) {
    	answer = true;
    	try {
            stream = url.openStream();
         } catch(IOException e) {
			answer = false;
         } finally {
            if (stream != null) {
                try {stream.close();} catch(IOException e) {}
            }
         }
    }
    return answer;
}  	

/**
 * Gets an InputStream for this resource if it exists.
 * @param resourceName The full path of this resource delimted by '/' (forward slashes)
 * and not starting with leading slash.
 */
public InputStream getResourceAsStream(String resourceName) {

	InputStream answer = null;
	URL result = getResource(resourceName);
   
	// The resource is opened twice, once in exists and once here. A failure on either open gives
	// null.
	if(result != null) {
		try {
			answer = result.openStream();
		} catch(IOException e) {
			// null stream
		}
	}
	
	return answer;
}

/**
 * Resolves the resource path against the URL of this Library.
 * @param resourcePath The full path of the resource delimted by '/' (forward slashes)
 * and not starting with leading slash.
 */
protected URL findResource(String resourcePath) {
	URL returnURL = null;
	try{
		returnURL = new URL(m_libraryURL,resourcePath);
	} catch(MalformedURLException e) {
		returnURL = null;
	}
	return returnURL;
}

public URL getLibraryURL() {
	return m_libraryURL;
}

public String getName() {
	return m_name;
}

/**
 * Obtains a local File representing this Library.
 * @exception NotLocalException if a local version is not available.
 * @return File The local representation or an exception if one is not available.
 */
public File getLocalRepresentation() throws NotLocalException {
	// The result is cached until clear() resets it. The field is transient, so a deserialized
	// proxy recomputes it.
	if (m_localRep == null) {
		//if url contains "file://" 
		String protocol = m_libraryURL.getProtocol();
		if (protocol.startsWith("file")) {
			String path = m_libraryURL.getFile();
			// Any colon means a leading slash before a drive letter is dropped, e.g. "/c:/lib"
			// becomes "c:/lib".
			if (path.indexOf(':')>-1) 
				path = path.substring(1);
			path = path.replace('/', File.separatorChar);
			m_localRep = new File(path);
		
		//if url contains "jar:file://" 			
		} else if (protocol.startsWith("jar")) {
			String jarPath = m_libraryURL.getFile();
			
			if (jarPath.startsWith("file:")) {
				//strip off prefix and suffix
				try {
					// For "jar:file:/c:/x.jar!/" the file part is "file:/c:/x.jar!/", and parsing
					// that again yields "/c:/x.jar!/".
					jarPath = new URL(jarPath).getFile();
				} catch(MalformedURLException e){
					/*it's an absolute url like file://file/c:/test.jar*/
					int x=jarPath.indexOf("://");
					if (x>-1) {
						jarPath = jarPath.substring(x+3);
					}
				}
				
				
				if (jarPath.indexOf(':')>-1) 
					jarPath = jarPath.substring(1);
				// Drops the trailing "!/", e.g. "c:/x.jar!/" becomes "c:/x.jar". This assumes the
				// jar URL ends with "!/".
				jarPath = jarPath.substring(0,jarPath.length()-2);
				jarPath = jarPath.replace('/', File.separatorChar);
				m_localRep = new File(jarPath);
			} else {
				throw new NotLocalException(NotLocalException.CLASS,
								100, "jar:file", m_name);
			}
		} else{
				throw new NotLocalException(NotLocalException.CLASS,
								100, protocol, m_name);
		}
	}
	return m_localRep;
}

public boolean equals(Object test) {
	boolean same = true;
	LibraryProxy tester = null;
	if (test instanceof LibraryProxy) {
		tester = (LibraryProxy)test;
	} else {
		return false;
	}
	// Name and URL must both match. A proxy with a null name or URL equals nothing.
	same = same & ((m_name != null) && m_name.equals(tester.getName()));
	same = same & ((m_libraryURL != null) && m_libraryURL.equals(tester.getLibraryURL()));
	return same;
}

public LibraryProxy copy() {
	File f=null;
	// Returns this when there is no local archive or the copy fails. Otherwise it returns a new
	// proxy for the extracted temporary copy.
	LibraryProxy proxy=this;
	try {
		f = getLocalRepresentation();
	} catch(NotLocalException e) {
		f=null;
	}
		
	// Only local .jar and .zip files are copied. Directories and remote libraries return this
	// unchanged.
	if ((f!=null) && (f.getAbsolutePath().endsWith(".jar") || f.getAbsolutePath().endsWith(".zip"))) {
	  	try {
			String rep = TempDirectoryManager.getTempDirPath();
			
	  		ZipFile zf=JarUtils.deployArchive(f.toURL(), rep);
			URL url = new URL(URLUtils.getFileURL(zf.getName()));
			// remove the temporary copy when the VM exits
			new File(url.getFile()).deleteOnExit();
			// Only OptionalPackagesLibrary keeps its runtime type. Every other subclass comes back
			// as a plain LibraryProxy.
			if (this instanceof OptionalPackagesLibrary) {
				proxy = new OptionalPackagesLibrary(m_name,url);
			} else {
				proxy = new LibraryProxy(m_name,url);
			}
	  	} catch(Exception e) {
			proxy = this; 
	  	} finally {
	  		// Inside this block proxy is still this only after an exception, so only failures are
	  		// logged.
	  		if (proxy == this) {
	  			m_log.info(CLASS,UNABLE_TO_COPY,m_libraryURL.toString());		
	  		}
		}
	}
	return proxy;
}

/**
 * Drops the cached local file so that the next getLocalRepresentation recomputes it.
 * OptionalPackageBean.remove calls this.
 */
void clear() {
	m_localRep = null;
}

protected URL m_libraryURL;						// the full/complete URL to this Library
protected String m_name;						// the 'lookup' name of this Library
protected transient File m_localRep;			// the local representation of this library, if it has one

private Logger m_log = LogChannelFactory.getChannel().getLogger();

private static final String CLASS = LibraryProxy.class.getName();
public static final String MALFORMED_URL = "100"; 
public static final String UNABLE_TO_COPY = "unableToCopy";

}
