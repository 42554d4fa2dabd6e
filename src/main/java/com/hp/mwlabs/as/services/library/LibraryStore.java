/*
 * Contract for a collection of LibraryProxy entries: enumerate them, test membership, clear all,
 * and report the last change time.
 */
package com.hp.mwlabs.as.services.library;

import java.util.Date;
import java.util.Enumeration;

public interface LibraryStore {

public Enumeration getLibraries();

public Date getLastModified();

public boolean hasLibrary(LibraryProxy obj);

public void removeAllLibraries();

}
