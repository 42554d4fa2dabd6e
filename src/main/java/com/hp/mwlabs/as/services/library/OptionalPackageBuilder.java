package com.hp.mwlabs.as.services.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Creates an {@link OptionalPackage} from the supplied {@link InputStream} or {@link URL} of a manifest.
 *
 */

public class OptionalPackageBuilder {

	/**
	 * Creates an {@link OptionalPackage}[] from the supplied {@link InputStream} for a <code>MANIFEST.MF</code> or content thereof.
	 *
	 * @param i an InputStream that contains the content of a <code>MANIFEST.MF</code>
	 *
	 * @return OptionalPackage[] containing OptionalPackages
	 */
	public static OptionalPackage[] buildOptionalPackages(InputStream i) throws IOException {
		// The stream is read but not closed here; closing it is the caller's job.
		return buildOptionalPackages(new Manifest(i));
	}

	/**
	 * Creates a {@link OptionalPackage}[] from the supplied {@link URL} for a <code>MANIFEST.MF</code>.
	 *
	 * @param u a URL to a <code>MANIFEST.MF</code>
	 *
	 * @return OptionalPackage[] containing OptionalPackages
	 */
	public static OptionalPackage[] buildOptionalPackages(URL u) throws IOException {
		InputStream i = u.openStream();
		try {
			return buildOptionalPackages(new Manifest(i));
		} finally {
			i.close();
		}
	}

	/**
	 * Creates a {@link OptionalPackage}[] from the supplied {@link Manifest}.
	 *
	 * @param m the Manifest to get OptionalPackage info from
	 *
	 * @return OptionalPackage[] containing OptionalPackages, or null if there are none
	 */
	public static OptionalPackage[] buildOptionalPackages(Manifest m) {
		// Named sections are scanned before the main attributes, so a package from the main
		// section always comes last in the result.
		Set entries = m.getEntries().keySet();

		ArrayList optPackages = new ArrayList();

		OptionalPackage workingPackage = null;

		Attributes entryAttributes;
		Iterator i = entries.iterator();
		while (i.hasNext()) {
			String entryName = (String)i.next();
			entryAttributes = m.getAttributes(entryName);
			workingPackage = new OptionalPackageImpl(entryName, entryAttributes);

			// Sections without a usable Implementation-Title or Extension-Name are dropped.
			if (workingPackage.isValid())
				optPackages.add(workingPackage);
		}

		entryAttributes = m.getMainAttributes();
		workingPackage = new OptionalPackageImpl(null, entryAttributes);
		if (workingPackage.isValid())
			optPackages.add(workingPackage);


		// Returns null rather than an empty array when nothing is valid, so callers must test for
		// null.
		if (optPackages.size() > 0)
			return (OptionalPackage[]) optPackages.toArray(new OptionalPackage[0]);
		else
			return null;
	}
}
