/*
 * Holds a list of LibraryProxy objects behind an inner Libraries wrapper. Add, remove and
 * removeAll lock that wrapper, and remove clears the proxy before dropping it. hasLibrary and
 * getLibraries read the underlying Vector without that lock.
 */
package com.hp.mwlabs.as.services.library;

import java.util.Enumeration;
import java.util.Vector;

public class LibraryBean {
   private Libraries m_libraries = new Libraries();

   public void addLibrary(LibraryProxy library) {
      synchronized (m_libraries) {
         m_libraries.addLibrary(library);
      }
   }

   public void removeAll() {
      synchronized (m_libraries) {
         m_libraries.removeAll();
      }
   }

   public void remove(LibraryProxy library) {
      synchronized (m_libraries) {
         // The proxy is cleared even when it is not in the list.
         library.clear();
         m_libraries.remove(library);
      }
   }

   public boolean hasLibrary(LibraryProxy library) {
      return m_libraries.hasLibrary(library);
   }

   /**
    * Vector.elements enumerates the live vector rather than a copy.
    */
   public Enumeration getLibraries() {
      return m_libraries.getLibraries();
   }

   private class Libraries {
      protected Vector m_libraries;

      public Libraries() {
         m_libraries = new Vector();
      }

      public void addLibrary(LibraryProxy library) {
         m_libraries.addElement(library);
      }

      public Enumeration getLibraries() {
         return m_libraries.elements();
      }

      public void remove(LibraryProxy library) {
         m_libraries.remove(library);
      }

      public void removeAll() {
         m_libraries.clear();
      }

      public boolean hasLibrary(LibraryProxy library) {
         return m_libraries.contains(library);
      }
   }
}
