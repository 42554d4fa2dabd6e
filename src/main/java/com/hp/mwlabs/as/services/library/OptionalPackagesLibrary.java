package com.hp.mwlabs.as.services.library;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An implementation of an OptionalPackagesLibrary.
 * i.e., a Class-path entry.
 *
 */
public class OptionalPackagesLibrary extends LibraryProxy {
	private static final String CLASS = OptionalPackagesLibrary.class.getName();
	protected Vector m_optionalPackages;
	protected boolean m_closed = false;

	/**
	 * Create an OptionalPackagesLibrary specifying the name and url of this
	 * library entry. This class represents an entry in the
	 * Library store.
	 *
	 * @param name the logical name
	 * @param url the URL of the library
	 * @exception LibraryNotFoundException
	 *						if the library is not a resource that may be attached to a class-loader
	 * @exception LocationNotSupportedException
	 *						if url is not a URL scheme supported
	 * @exception OptionalPackageNotFoundException
	 *						if the manifest cannot be read or declares no optional packages
	 */
	public OptionalPackagesLibrary(String name,
							   URL url)
							   throws LibraryNotFoundException,
								 	  LocationNotSupportedException,
								 	  OptionalPackageNotFoundException {
		super(name, url);

		m_optionalPackages = new Vector();

		OptionalPackage[] optPkgs = {};

		URL metaInfManifest = null;
		try {
			// The manifest path is resolved against the library URL. A base ending in "/" gets the
			// path appended, while any other base has its last path segment replaced.
			metaInfManifest = new URL(getLibraryURL(), "META-INF/MANIFEST.MF");
		} catch (MalformedURLException mue) {
			throw new OptionalPackageNotFoundException(CLASS, 100, name, mue.toString());
		}

		try {
			optPkgs = OptionalPackageBuilder.buildOptionalPackages(metaInfManifest);
		} catch (IOException ioe) {
			// 100 means the manifest URL could not be formed, 101 means it could not be read, and
			// 102 means it declared no valid package. Each message is given the library name.
			throw new OptionalPackageNotFoundException(CLASS, 101, name, ioe.getMessage());
		}

		//does it have any?
		if (optPkgs == null)
			throw new OptionalPackageNotFoundException(CLASS, 102, name);

		for (int i=0; i<optPkgs.length; i++) {
			addOptionalPackage(optPkgs[i]);
		}

		// After construction the package set is fixed, and later addOptionalPackage calls are
		// silently ignored.
		m_closed = true;
	}

	/**
	 * Add an Optional Package to this OptionalPackagesLibrary.
	 * Ignored once the library has been closed.
	 *
	 * @param opPkg an OptionalPackage to add to this OptionalPackagesLibrary
	 */
	public void addOptionalPackage(OptionalPackage opPkg) {
		// The null check happens only while the library is still open. After closing, even a null
		// argument is ignored without an exception.
		if (!m_closed) {
			synchronized(m_optionalPackages) {
				if (opPkg == null)
					throw new NullPointerException("optionalPackage");

				m_optionalPackages.add(opPkg);
			}
		}
	}

	/**
	 * Returns an Enumeration of all the OptionalPackages contained in this OptionalPackagesLibrary.
	 *
	 * @return Enumeration of OptionalPackages in this OptionalPackagesLibrary
	 */
	public Enumeration getOptionalPackages() {
		return m_optionalPackages.elements();
	}

	/**
	 * Returns an OptionalPackage with a name that matches the one specified, otherwise null.
	 *
	 * @return an OptionalPackage with a name that matches the one specified, otherwise null
	 */
	public OptionalPackage getOptionalPackage(String name) {
		synchronized(m_optionalPackages) {
			for (int i=0; i<m_optionalPackages.size(); i++) {
				// Packages added by the constructor always have a non-null name, so getName() is
				// safe to dereference here. The comparison is exact and case-sensitive, and the
				// first match wins.
				if (((OptionalPackage)m_optionalPackages.elementAt(i)).getName().equals(name))
					return (OptionalPackage)m_optionalPackages.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * Determines if this OptionalPackagesLibrary has the specified OptionalPackage.
	 *
	 * @param oPkg an OptionalPackage to check
	 *
	 * @return true if the specified oPkg has been found in this OptionalPackagesLibrary
	 */
	public boolean hasOptionalPackage(OptionalPackage oPkg) {
		return hasOptionalPackage(oPkg, true, true);
	}

	/**
	 * Determines if this OptionalPackagesLibrary has the specified OptionalPackage.
	 *
	 * @param oPkg an OptionalPackage to check
	 * @param checkImplDetails if implementation details should be checked
	 * @param checkSpecVersion if the specification version should be checked
	 *
	 * @return true if the specified oPkg has been found in this OptionalPackagesLibrary
	 */
	public boolean hasOptionalPackage(OptionalPackage oPkg, boolean checkImplDetails, boolean checkSpecVersion) {
		boolean hasOptionalPackage = false;

		synchronized(m_optionalPackages) {
			for (int i=0; i<m_optionalPackages.size() && hasOptionalPackage == false; i++) {
				// The stored package is the receiver, so fields that oPkg leaves null or empty act
				// as wildcards.
				if (((OptionalPackage)m_optionalPackages.elementAt(i)).isCompatableWith(oPkg, checkImplDetails, checkSpecVersion)) {
					hasOptionalPackage = true;
				}
			}
		}

		return hasOptionalPackage;
	}
}
