/*
 * Loads classes and resources from an ordered set of library proxies copied at construction, and
 * defines each class's package with specification and implementation attributes when its library
 * supplies them. A class request goes through the inherited loadClass to the system class loader
 * first. Only on a miss does findClass ask each library in turn for a stream, read it with
 * loadClassData and pass it to the overriding defineClass, which calls processClassPackage before
 * the JDK defines the class. Resources are looked up in the libraries before the system class
 * path. getClasspath, hasOptionalPackage and checkValidity read the same library array or the
 * packages defined so far, so callers can build a path string, query optional packages and detect
 * version clashes.
 */
package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.lang.LocalizedClassNotFoundException;
import com.hp.mw.common.lang.LocalizedException;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.services.library.LibraryProxy;
import com.hp.mwlabs.as.services.library.NotLocalException;
import com.hp.mwlabs.as.services.library.OptionalPackage;
import com.hp.mwlabs.as.services.library.OptionalPackagesLibrary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.util.Date;

public
class LibraryClassLoader
	extends SecureClassLoader
	implements ClasspathProvider
{
    // CLASS
    // ----------------------------------------------------------------------


    public static final String CLASS =
        LibraryClassLoader.class.getName();
 

    // PUBLIC CONSTANTS
    // ----------------------------------------------------------------------

    static public final String PKG_MISMATCH = "100";



    /**
     * Uses the system class loader as parent, so the inherited loadClass asks it before findClass
     * searches the libraries; a null array leaves the loader with no libraries at all.
     */
    public LibraryClassLoader(LibraryProxy[] libraries)
    {
        this(ClassLoader.getSystemClassLoader(), libraries);
    }



    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    private LibraryClassLoader(ClassLoader parent, LibraryProxy[] libraries)
    {
        super(parent);

        if (libraries != null)
        {
            // Copy
            m_libraries = new LibraryProxy[libraries.length];
            for (int i = 0; i < libraries.length; i++)
            {
                // Each element must be non-null because copy() is called on it; the loader keeps
                // its own array, so later changes to the caller's array do not alter this loader's
                // order or contents.
                m_libraries[i] = libraries[i].copy();
            }
        }

        // Create creation time
        m_creationTime = new Date();
    }



    // ASSOCIATED PROPERTIES AND OPERATIONS [elements]
    // ----------------------------------------------------------------------

    protected
    LibraryProxy[] m_libraries;
    /**
     * Returns the internal array rather than a copy, and null when the loader was built without
     * libraries.
     */
    public
    LibraryProxy[] getLibraries() { return m_libraries; }



    /**
     * Joins each local library's canonical path in library order with a separator after every
     * entry, so libraries at /a and /b give "/a:/b:" on Unix; a null or empty library list gives
     * an empty string.
     */
    public String getClasspath()
    {
        StringBuffer stringAcc = null;

        stringAcc = new StringBuffer();
        LibraryProxy[] libs = getLibraries();
        if (libs != null)
        {
            for (int i = 0; i < libs.length; i++)
            {
                try
                {
                    stringAcc.append(
                        libs[i].getLocalRepresentation().
                            getCanonicalPath());
                    stringAcc.append(File.pathSeparatorChar);
                }
                catch (NotLocalException NLx)
                {
                    // A library with no local file is logged and left out of the path instead of
                    // failing the whole call.
                    m_logger.warn("notLocalLib", libs[i].getName(), ((LocalizedException) NLx).getMessage());
                }
                catch (IOException IOx)
                {
                    // Resolving the canonical path failed; the library is skipped the same way.
                    m_logger.warn("erroLocalLib", libs[i].getName());
                }
            }
        }
        return stringAcc.toString();
    }



    // INTERNALS
    // ----------------------------------------------------------------------

    private Logger m_logger =
        LogChannelFactory.getChannel().getLogger();

    // Chunk size used when reading class data of unknown length
    private static final int DEFAULT_IO_BUFFER_LEN = 32768;



    // ASSOCIATED PROPERTIES AND OPERATIONS [loader]
    // ----------------------------------------------------------------------

    protected Class findClass(String className)
        throws ClassNotFoundException
    {
        InputStream classStream = null;

        // Propagate request to libraries if any
        classStream = null;
        // Declared outside the loop so that after the break it still indexes the library that
        // supplied the class, which defineClass then uses for package attributes.
        int libraryIndex = 0;
        if (m_libraries != null)
        {
            for ( ; libraryIndex < m_libraries.length; libraryIndex++)
            {
                if (classStream != null) break;

                try
                {
                    // A library without the class throws LocalizedClassNotFoundException, which is
                    // swallowed so the next library is tried; the first library that answers wins.
                    classStream = m_libraries[libraryIndex].getClassAsStream(className);
                    m_logger.debug("CLASS_FOUND", className, m_libraries[libraryIndex].getName());
                    break;
                }
                catch (LocalizedClassNotFoundException CNFx) {;}
            }
        }

        // If found, return de-serialized class
        if (classStream != null)
        {
            try
            {
                // A length of -1 tells loadClassData the size is unknown, so it reads in growing
                // chunks.
                int len = -1;
                byte[] classData = loadClassData(classStream, len);
                return defineClass(className, classData, 0,
                    classData.length, null, m_libraries[libraryIndex]);
            }
            catch (IOException IOx)
            {
                // A read failure is reported with message id 5 but with the same exception type as
                // a missing class.
                throw new LocalizedClassNotFoundException(
                    LocalizedClassNotFoundException.CLASS,
                    5,
                    className);
            }
        }
        else
        {
            // Reached when no library has the class or there are no libraries; message id 2.
            throw new LocalizedClassNotFoundException(
                LocalizedClassNotFoundException.CLASS,
                2,
                className);
        }
    }



    // Retrieving package
    // ----------------------------------------------------------------------

    protected
    Class defineClass(
        String className,
        byte[] data,
        int offset,
        int len,
        CodeSource source,
        LibraryProxy sourceLib)
    throws
        ClassFormatError
    {
        String packageName = null;
        // Package name is everything before the last dot; a name with no dot, or only a leading
        // dot, gets a null package name, and the default package is not defined.
        if (className.indexOf(".") > 0)
        {
            // For example, "a.b.C" gives "a.b".
            packageName = className.substring(0, className.lastIndexOf("."));
            // before defineClass, which would define a bare package of that name itself
            processClassPackage(packageName, sourceLib);
        }

        // The CodeSource is passed through unchanged; findClass passes null.
        return super.defineClass(className, data, offset, len, source);
    }



    /**
     * Defines a package at most once: getPackage also sees packages defined by parent loaders, and
     * returning early avoids the IllegalArgumentException that ClassLoader.definePackage throws
     * for a name already defined.
     */
    public void processClassPackage(String packageName, LibraryProxy sourceLib)
    {
        if (getPackage(packageName) != null)
        {
            return;
        }

        // Only an OptionalPackagesLibrary carries specification and implementation attributes; any
        // other library, or one with no entry for this package, falls through to a definition with
        // every attribute null.
        if (sourceLib instanceof OptionalPackagesLibrary)
        {
            OptionalPackage pkg = null;
            OptionalPackagesLibrary optLib = null;

            optLib = (OptionalPackagesLibrary) sourceLib;
            pkg = optLib.getOptionalPackage(packageName);
            if (pkg != null)
            {
                // The last argument is the seal base, so packages defined here are never sealed.
                definePackage(
                    packageName,
                    pkg.getSpecificationTitle(),
                    pkg.getSpecificationVersion(),
                    pkg.getSpecificationVendor(),
                    pkg.getImplementationTitle(),
                    pkg.getImplementationVersion(),
                    pkg.getImplementationVendor(),
                    null);
                return;
            }
        }

        definePackage(packageName, null, null, null, null, null, null, null);
    }



    // Service operation
    // ----------------------------------------------------------------------

    protected
    byte[]
    loadClassData(
        InputStream in,
        int len)
    throws
        IOException
    {
        int byteCount = 0;
        byte[] res = null;

        // Unknown length: reads into a 32768-byte buffer, grows it by 32768 whenever it fills,
        // then trims it to the bytes read; a 40000-byte class fills 32768 bytes, the buffer grows
        // to 65536, the next read adds 7232, and the result is trimmed to 40000.
        if (len == -1)
        {
            byte[] staticBuffer = new byte[ DEFAULT_IO_BUFFER_LEN ];
            res = staticBuffer;

            byteCount = 0; // Contains the number of bytes read
            int offset = 0;
            int localByteCount;

            BufferedInputStream bis =
                new BufferedInputStream(in, res.length);

            do
            {
                localByteCount = bis.read(res, offset, res.length - offset);
                if (localByteCount > 0)
                {
                    offset += localByteCount;
                    byteCount += localByteCount;
                    // Resize if necessary
                    if (offset == res.length)
                    {
                        // Growing as soon as the buffer is full keeps the requested length above
                        // zero, since a zero-length read returns 0 and would end the loop before
                        // the end of the stream.
                        byte[] expandedBuffer =
                            new byte[ res.length + DEFAULT_IO_BUFFER_LEN ];
                        System.arraycopy(res, 0, expandedBuffer, 0, res.length);
                        res = expandedBuffer;
                    }
                }
            }
            while (localByteCount > 0);

            // An empty stream also ends up here and yields a zero-length array.
            if (res.length != byteCount)
            {
                byte[] finalBuffer = res;
                res = new byte[byteCount];
                System.arraycopy(finalBuffer, 0, res, 0, res.length);
            }

            // Closing the wrapper also closes the library's stream.
            bis.close();
        }
        else
        {
            // With a known length the array is exactly len bytes; once it is full the next read
            // asks for zero bytes, returns 0 and ends the loop.
            res = new byte[len];

            BufferedInputStream bis =
                new BufferedInputStream(in, res.length);

            int localByteCount;
            do
            {
                localByteCount = bis.read(res, byteCount, res.length - byteCount);
                if (localByteCount > 0)
                {
                    byteCount += localByteCount;
                }
            }
            while (localByteCount > 0);

            bis.close();
        }

        return res;
    }



    // ASSOCIATED PROPERTIES AND OPERATIONS [Others]
    // ----------------------------------------------------------------------

    public URL getResource(String name)
    {
        // Skips the parent-first lookup of ClassLoader.getResource, so a library resource shadows
        // one of the same name on the system class path.
        return findResource(name);
    }



    /**
     * Searches the libraries first, then the system class path.
     */
    protected
    URL
    findResource(String name)
    {
        URL res = null;

        if (name == null) throw new NullPointerException("name");

        if (m_libraries != null)
        {
            // Stops at the first non-null URL: res is tested before each step and set in the
            // update clause, so library order decides precedence.
            for (
                int i = 0;
                i < m_libraries.length && res == null;
                res = m_libraries[i].getResource(name), i++);
        }

        if (res == null)
        {
            res = ClassLoader.getSystemResource(name);
        }

        return res;
    }



    // ASSOCIATED PROPERTIES AND OPERATIONS [Others]
    // ----------------------------------------------------------------------

    protected Date m_creationTime;
    /**
     * Returns the Date object set in the constructor itself, not a copy.
     */
    public Date getCreationTime() { return m_creationTime; }



    /**
     * True as soon as any OptionalPackagesLibrary among the libraries reports the package under
     * the given flags; other kinds of library are not asked, and with no libraries the answer is
     * false.
     */
    public
    boolean
    hasOptionalPackage(
        OptionalPackage optionalPackage,
        boolean implementationRequired,
        boolean allowSuperSet)
    {
        boolean res = false;

        if (m_libraries != null)
        {
            for (int i = 0; i < m_libraries.length && !res; i++)
            {
                if (m_libraries[i] instanceof OptionalPackagesLibrary)
                {
                    res =
                        ((OptionalPackagesLibrary) m_libraries[i]).hasOptionalPackage(
                            optionalPackage,
                            implementationRequired,
                            allowSuperSet);
                }
            }
        }

        return res;
    }



    // PRINTING
    // ----------------------------------------------------------------------

    public String toString()
    {
        // Gives only the class name, without the libraries or creation time.
        return getClass().getName();
    }



	/**
	 * This checks that the optional packages used to build this
	 * class loader are compatible with what is already loaded in
	 * this classloader.
	 */
	public void checkValidity(OptionalPackage[] optPkgs)
	throws
		MismatchedPackagesException
	{
		Package curPkg = null; // Current already loaded package
		OptionalPackage optPkg = null; // Optional package as requested
						// by the client deployer to build this
						// class loader
		String pkgName = null;

		// A null array means there is nothing to check.
		if (optPkgs == null) return;

		for (int i = 0; i < optPkgs.length; i++)
		{
			optPkg = optPkgs[i];
			pkgName = optPkg.getName();

			// See whether the already loaded classes use a different
			// version of the package.
			//
			curPkg = getPackage(pkgName);
			// Only names already defined here or in a parent loader are checked; packages not yet
			// loaded always pass.
			if (curPkg != null)
			{
				try {
					// Package.isCompatibleWith compares dotted versions part by part and passes
					// when the loaded version is equal or higher: loaded 1.3 against requested 1.2
					// passes, loaded 1.2 against requested 1.3 throws. A package with no known
					// specification version, such as one defined bare by processClassPackage,
					// makes it throw NumberFormatException, so that package goes unchecked.
					if (curPkg.isCompatibleWith(optPkg.getSpecificationVersion()) == false)
						{
							// PKG_MISMATCH parses to message id 100; the parameters are the
							// package name, the loaded specification version and the requested
							// one.
							throw new MismatchedPackagesException(
								CLASS,
								Integer.parseInt(PKG_MISMATCH),
								pkgName,
								curPkg.getSpecificationVersion(),
								optPkg.getSpecificationVersion());
						}
				} catch (NumberFormatException nfex) {
					// We are here because we tried to convert
					// one of the version properties to a
					// number, and this has failed.
					//
					// In such case, no check is performed.
					;
				}
			}
		}
	}
}
