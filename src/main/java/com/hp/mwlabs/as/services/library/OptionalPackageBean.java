package com.hp.mwlabs.as.services.library;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The <b>OptionalPackageBean</b> is used to maintain the whole optional package list. 
 * <br> 
 * <br> 
 * Internal use only.
 *
 */
public class OptionalPackageBean
{	
	
	/**
	 * This holder is also the lock that the outer class's writers synchronize on.
	 */
	private class OptionalPackagesLibHolder
	{
		public OptionalPackagesLibHolder()
		{
			m_optionalPackagesLibraries = new Vector();
		}
		
		public void addOptionalPackagesLibrary(OptionalPackagesLibrary m_optionalPackages)
		{
			m_optionalPackagesLibraries.addElement(m_optionalPackages);
		}
		
		public Enumeration getOptionalPackagesLibraries()
		{
			// A Vector enumeration is live, not a snapshot, so later additions and removals show
			// through it.
			return m_optionalPackagesLibraries.elements();
		}
		
		public void removeAll()
		{
			m_optionalPackagesLibraries.clear();
		}
		
		public void remove(OptionalPackagesLibrary lib)
		{
			m_optionalPackagesLibraries.remove(lib);
		}
		
		public boolean hasOptionalPackagesLibrary(OptionalPackagesLibrary lib)
		{
			// contains uses equals, so any library with the same name and URL counts as present.
			return m_optionalPackagesLibraries.contains(lib);
		}
		
		protected Vector m_optionalPackagesLibraries;
	}
	
	
	/**
	 * Default constructor
	 */	
	public OptionalPackageBean()
	{
		super();
		m_optionalPackages = new OptionalPackagesLibHolder();
	}


	/**
	 * Add a new <b>OptionalPackagesLibrary</b> to this <b>OptionalPackageBean</b>
	 */
	public void addOptionalPackagesLibrary(OptionalPackagesLibrary library) {
		synchronized (m_optionalPackages) {
			m_optionalPackages.addOptionalPackagesLibrary(library);
		}
	}


	/**
	 * Removes all OptionalPackages
	 */
	public void removeAll() {
		synchronized (m_optionalPackages) {
			m_optionalPackages.removeAll();
		}
	}


	/**
	 * Removes an unwanted OptionalPackageLibrary
	 */
	public void remove(OptionalPackagesLibrary library) {
		synchronized (m_optionalPackages) {
			// The cached local file is cleared first. Vector.remove drops only the first equal
			// element.
			library.clear();
			m_optionalPackages.remove(library);
		}
	}

	
	/**
	 * Is an optional package compatable with this OptionalPackageBean
	 */
	public boolean hasOptionalPackage(OptionalPackage pkg, boolean compTitle, boolean compVersion) {
		boolean found=false;
		// Reads without the lock used by add and remove, and stops at the first matching library.
		Enumeration libs = m_optionalPackages.getOptionalPackagesLibraries();
		while (libs.hasMoreElements() && !found) {
			if (((OptionalPackagesLibrary)libs.nextElement()).hasOptionalPackage(pkg, compTitle, compVersion))
				found=true;
		}
		return found;
	}
	
	
	/**
	 * Is an optional package compatable with this OptionalPackageBean
	 */	
	public boolean hasOptionalPackage(OptionalPackage pkg) {
		boolean found=false;
		Enumeration libs = m_optionalPackages.getOptionalPackagesLibraries();
		while (libs.hasMoreElements() && !found) {
			if (((OptionalPackagesLibrary)libs.nextElement()).hasOptionalPackage(pkg))
				found=true;
		}
		return found;
	}
	
	
	/**
	 * Does this OptionalPackageBean host a OptionalPackagesLibrary
	 */
	public boolean hasOptionalPackagesLibrary(OptionalPackagesLibrary lib) {
		return m_optionalPackages.hasOptionalPackagesLibrary(lib);
	}

	/**
	 * Returns an <b>Enumeration</b> of the <b>OptionalPackagesLibrary</b>'s hosted in this <b>OptionalPackageBean</b>. Each
	 * element is guaranteed to be of type <code>OptionalPackagesLibrary</code>.
	 * 
	 */
	public Enumeration getOptionalPackagesLibraries() {
		return m_optionalPackages.getOptionalPackagesLibraries();
	}
	

	/** 
	 * Returns an <b>Enumeration</b> of the <b>OptionalPackage</b>'s hosted in all the OptionalPackagesLibrary's held in this <b>OptionalPackageBean</b>.  
	 * Each element is guaranteed to be of type <code>OptionalPackage</code>.
	 * 
	 */
	public Enumeration getOptionalPackages() {
		// Collects into a new Vector in library order, keeping duplicates across libraries. Later
		// changes to the libraries do not affect the result.
		Enumeration libs = getOptionalPackagesLibraries();
		Vector tmp=new Vector();
		
		while (libs.hasMoreElements()) { 
			Enumeration pks = ((OptionalPackagesLibrary)libs.nextElement()).getOptionalPackages(); 
			while (pks.hasMoreElements()){ 
				tmp.addElement((OptionalPackage)pks.nextElement());
			} 
		} 
		
		return tmp.elements(); 
	}

	
	private OptionalPackagesLibHolder m_optionalPackages;
}
