package com.hp.mwlabs.as.services.library;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;

/**
 * Implementation of the {@link OptionalPackage} interface.
 *
 */
public class OptionalPackageImpl implements OptionalPackage {
	protected String m_impTitle;
	protected String m_impVendor;
	protected String m_impVersion;
	protected String m_name;
	protected String m_specTitle;
	protected String m_specVendor;
	protected String m_specVersion;

	/**
	 * Creates a new instance of OptionalPackageImpl.
	 *
	 * @param name a String representing the name
	 * @param attr an Attributes object containing OptionalPackage relevant fields
	 */
	public OptionalPackageImpl(String name, Attributes attr) {
		m_name = name;
		m_specTitle = attr.getValue(Attributes.Name.SPECIFICATION_TITLE);
		m_specVendor = attr.getValue(Attributes.Name.SPECIFICATION_VENDOR);
		m_specVersion = attr.getValue(Attributes.Name.SPECIFICATION_VERSION);
		m_impTitle = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
		// Falls back to Extension-Name when Implementation-Title is missing, empty or has no dot.
		// For example, "Tools" is replaced, but "com.acme.tools" is kept. The fallback may itself
		// be null, which makes isValid() false.
		if (m_impTitle == null || m_impTitle.length() == 0 || m_impTitle.indexOf(".") < 0)
			m_impTitle = attr.getValue(Attributes.Name.EXTENSION_NAME);
		m_impVendor = attr.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
		m_impVersion = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

		// A package built from the main attributes has no section name, so it takes the title as
		// its name. A valid package therefore never has a null name.
		if (m_name == null && m_impTitle != null)
			m_name = m_impTitle;
	}

	/**
	 * Returns the Implementation-Title for the packaged <code>Extension</code>.
	 * If there is no Implementation-Title, null is returned.
	 *
	 * @return the Implementation-Title for the packaged <code>Extension</code>
	 */
	public String getImplementationTitle() {
		return m_impTitle;
	}

	/**
	 * Returns the Implementation-Vendor for the packaged <code>Extension</code>.
	 * If there is no Implementation-Vendor, null is returned.
	 *
	 * @return The Implementation-Vendor for the packaged <code>Extension</code>
	 */
	public String getImplementationVendor() {
		return m_impVendor;
	}

	/**
	 * Returns the Implementation-Version for the packaged <code>Extension</code>.
	 * If there is no Implementation-Version, null is returned.
	 *
	 * @return The Implementation-Version for the packaged <code>Extension</code>
	 */
	public String getImplementationVersion() {
		return m_impVersion;
	}

	/**
	 * Returns the name for the packaged <code>Extension</code>.
	 *
	 * @return the name for the packaged <code>Extension</code>
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns the Specification-Title for the packaged <code>Extension</code>.
	 * If there is no Specification-Title, null is returned.
	 *
	 * @return the Specification-Title for the packaged <code>Extension</code>
	 */
	public String getSpecificationTitle() {
		return m_specTitle;
	}

	/**
	 * Returns the Specification-Vendor for the packaged <code>Extension</code>.
	 * If there is no Specification-Vendor, null is returned.
	 *
	 * @return the Specification-Vendor for the packaged <code>Extension</code>
	 */
	public String getSpecificationVendor() {
		return m_specVendor;
	}

	/**
	 * Returns the Specification-Version for the packaged <code>Extension</code>.
	 * If there is no Specification-Version, null is returned.
	 *
	 * @return the Specification-Version for the packaged <code>Extension</code>
	 */
	public String getSpecificationVersion() {
		return m_specVersion;
	}

	/**
	 * Check if this <code>Extension</code> is compatable with the specified <code>Extension</code>.
	 * The specified Extension requires the specified <code>requiredVersion</code> be available for use.
	 *
	 * @param requiredVersion
	 * 				a version string that this <code>Extension</code> must be compatable with
	 * @return true if this <code>Extension</code> is compatable with the specified <code>Extension</code>
	 * @exception java.lang.NumberFormatException
	 * 				if there is a problem parsing version string
	 */
	public boolean isCompatableWith(String requiredVersion) throws NumberFormatException {
		// A null requirement is met by any package, even one without a Specification-Version.
		if (requiredVersion == null)
			return true;

		if (m_specVersion == null)
			return false;

		boolean satisfied = true;
		boolean endReached = false;

		// Compares dot-separated integer components left to right, and the first component that
		// differs decides. Spec "1.3" meets "1.2.5", and spec "1.2.1" meets "1.2". Spec "1.2"
		// fails "1.2.1", because running out of spec components counts as too old. A non-numeric
		// component throws NumberFormatException.
		StringTokenizer specProp = new StringTokenizer(m_specVersion, ".");
		StringTokenizer reqProp = new StringTokenizer(requiredVersion, ".");

		while(reqProp.hasMoreTokens() && !endReached) {
			try {
				int compare = (new Integer(specProp.nextToken())).compareTo(new Integer(reqProp.nextToken()));
				
				if (compare > 0) {
					endReached = true;
				} else if (compare < 0) {
					endReached = true;
					satisfied = false;
				} 
			} catch(NoSuchElementException e) {
				endReached = true;
				satisfied = false;
			}
		}

		return satisfied;
	}

	/**
	 * Check if this <code>Extension</code> is compatable with the specified <code>Extension</code>.
	 *
	 * @param oPkg an OptionalPackage this OptionalPackage must be compatable with
	 * @param checkImplDetails if implementation details should be checked
	 * @param checkSpecVersion if the specification version should be checked
	 *
	 * @return true if this <code>Extension</code> is compatable with the specified <code>Extension</code>
	 */
	public boolean isCompatableWith(OptionalPackage oPkg, boolean checkImplDetails, boolean checkSpecVersion) {
		boolean compatible = false;

		// Each check runs through isEqualOrNull with this package first. A null or empty field in
		// oPkg matches anything, but a value required by oPkg does not match a null field here.
		if (isEqualOrNull(getName(), oPkg.getName()) &&
			isEqualOrNull(getSpecificationVendor(), oPkg.getSpecificationVendor()) &&
			isEqualOrNull(getSpecificationTitle(), oPkg.getSpecificationTitle()))
			compatible = true;

		// The version check is an exact string match, not the component-wise comparison of
		// isCompatableWith(String).
		if (checkSpecVersion && compatible) {
			compatible = false;

			if (isEqualOrNull(getSpecificationVersion(), oPkg.getSpecificationVersion()))
				compatible = true;
		}

		if (checkImplDetails && compatible) {
			compatible = false;

			if (isEqualOrNull(getImplementationVendor(), oPkg.getImplementationVendor()) &&
				isEqualOrNull(getImplementationTitle(), oPkg.getImplementationTitle()) &&
				isEqualOrNull(getImplementationVersion(), oPkg.getImplementationVersion()))
				compatible = true;
		}

		return compatible;
	}

	/**
	 * Check if this <code>Extension</code> is compatable with the specified <code>Extension</code>.
	 *
	 * @param oPkg an OptionalPackage this OptionalPackage must be compatable with
	 *
	 * @return true if this <code>Extension</code> is compatable with the specified <code>Extension</code>
	 */
	public boolean isCompatableWith(OptionalPackage oPkg) {
		return this.isCompatableWith(oPkg, true, true);
	}

	/**
	 * Check if these Strings are equal or Null. Empty strings are treated as null.
	 *
	 * @param a String a, checked against param b
	 * @param b String b, checked against param a
	 *
	 * @return true if a.equals(b) is true or if b is null, false otherwise
	 */
	protected boolean isEqualOrNull(String a, String b) {
		boolean equalNull = false; // assumed, not equal or null

		// Empty strings are folded to null before comparing, so "" behaves like an absent
		// attribute.
		if (a != null && a.length() == 0)
			a = null;
		if (b != null && b.length() == 0)
			b = null;

		// The result is not symmetric. ("x", null) is true, while (null, "x") is false.
		if (a != null && b != null) {
			if (a.equals(b))
				equalNull = true;
		} else if (a == null && b == null) {
			equalNull = true;
		} else if (b == null) {
				equalNull = true;
		}

		return equalNull;
	}

	/**
	 * Returns true if this OptionalPackageImpl is valid.
	 *
	 * @return true if this OptionalPackageImpl is valid
	 */
	public boolean isValid() {
		// A package counts as valid only when it has a non-empty Implementation-Title, or an
		// Extension-Name used in its place.
		return (m_impTitle != null && m_impTitle.length() > 0);
	}

	/**
	 * Returns the <code>Extension</code> as a string.
	 *
	 * @return the <code>Extension</code> as a string.
	 */
	public String toString() {
		StringBuffer string = new StringBuffer();
		string.append(getClass().getName())
			.append("[name=").append(m_name)
			.append(", spec-title=").append(m_specTitle)
			.append(", spec-vendor=").append(m_specVendor)
			.append(", spec-version=").append(m_specVersion)
			.append(", impl-title=").append(m_impTitle)
			.append(", impl-vendor=").append(m_impVendor)
			.append(", impl-version=").append(m_impVersion)
			.append("]");

		return string.toString();
	}

}// class OptionalPackageImpl
