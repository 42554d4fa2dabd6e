/*
 * Describes an optional package by name and by implementation and specification title, vendor and
 * version, with compatibility checks against a version string or another package, optionally
 * comparing title and version.
 */
package com.hp.mwlabs.as.services.library;

public interface OptionalPackage
{
	public String getName();
	
	public String getImplementationTitle();

	public String getImplementationVendor();

	public String getImplementationVersion();

	public String getSpecificationTitle();

	public String getSpecificationVendor();

	public String getSpecificationVersion();

	public boolean isCompatableWith(String version) throws NumberFormatException;

	public boolean isCompatableWith(OptionalPackage pkg, boolean compTitle, boolean compVersion);

	public boolean isCompatableWith(OptionalPackage pkg);

	public boolean isValid();
	
}
