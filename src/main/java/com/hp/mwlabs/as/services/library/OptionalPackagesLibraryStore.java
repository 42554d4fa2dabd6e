package com.hp.mwlabs.as.services.library;

import java.util.Date;
import java.util.Enumeration;

/**
 * Manages local and remote libraries.
 * This is a OptionalPackagesLibrary list manager
 *
 */
public interface OptionalPackagesLibraryStore {
	/**
	 * Return an <code>Enumeration</code> in the order in which they have been added
	 *
	 * @return an <code>Enumeration</code> in the order in which they have been added
	 */
	public Enumeration getOptionalPackagesLibrarys();

	/**
	 * Obtain an <code>Enumeration</code> of <code>OptionalPackages</code>s in the <code>OptionalPackagesLibraryStore</code> that matches the specified Optional Packages.
	 *
	 * @param oPkgs an OptionalPackage[] to compare against
	 *
	 * @return an <code>Enumeration</code> of <code>OptionalPackages</code>s in the <code>OptionalPackagesLibraryStore</code> that matches the specified Optional Packages
	 */
	public Enumeration getOptionalPackagesLibrarys(OptionalPackage[] oPkgs) throws OptionalPackageNotFoundException;

	/**
	 * Obtain an <code>Enumeration</code> of <code>OptionalPackages</code>s in the <code>OptionalPackagesLibraryStore</code> that matches the specified Optional Packages.
	 *
	 * @param oPkgs an OptionalPackage[] to compare against
	 * @param checkImplDetails if implementation details should be checked
	 * @param checkSpecVersion if the specification version should be checked
	 *
	 * @return an <code>Enumeration</code> of <code>OptionalPackages</code>s in the <code>OptionalPackagesLibraryStore</code> that matches the specified Optional Packages
	 */
	public Enumeration getOptionalPackagesLibrarys(OptionalPackage[] oPkgs, boolean checkImplDetails, boolean checkSpecVersion) throws OptionalPackageNotFoundException;

	/**
	 * Determines if this OptionalPackagesLibraryStore has the specified OptionalPackage.
	 * i.e., checks that the OptionalPackage is available for use.
	 *
	 * @return true when this OptionalPackage is available for use, otherwise false.
	 */
	public boolean hasOptionalPackage(OptionalPackage oPkg);

	/**
	 * Determines if this OptionalPackagesLibraryStore has the specified OptionalPackage.
	 * i.e., checks that the OptionalPackage is available for use.
	 *
	 * @param oPkg an OptionalPackage to compare with
	 * @param checkImplDetails if implementation details should be checked
	 * @param checkSpecVersion if the specification version should be checked
	 *
	 * @return true when this OptionalPackage is available for use, otherwise false.
	 */
	public boolean hasOptionalPackage(OptionalPackage oPkg, boolean checkImplDetails, boolean checkSpecVersion);

	/**
	 * Returns true if this OptionalPackageLibraryStore considers an OptionalPackagesLibraryStore as valid i.e., in the store
	 *
	 * @return true if this OptionalPackageLibraryStore considers an OptionalPackagesLibraryStore as valid i.e., in the store
	 */
	public boolean hasOptionalPackagesLibrary(OptionalPackagesLibrary oPkgsLib);

	/**
	 * Remove all OptionalPackagesLibraryStore s from this store
	 */
	public void removeAllOptionalPackagesLibrarys();

	/**
	 * Return the timestamp of the resource the last that was successfully loaded
	 * for this OptionalPackagesLibraryStore.
	 *
	 * @return a Date specifing the time the successfully loaded resource was last modified
	 */
	public Date getLastModified();
}
