package com.hp.mwlabs.as;

import com.hp.mw.as.ResponseContext;

/**
 * ResponseContextImpl specializes a {@link com.hp.mwlabs.as.AbstractContext}
 * to implement a response context that maps property names to property values.
 *
 * @see com.hp.mw.as.ResponseContext
 * @see com.hp.mwlabs.as.AbstractContext
 */
public final class ResponseContextImpl extends AbstractContext
  implements ResponseContext {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS =
    ((ResponseContextImpl.responseContextImplClass == null) ?
     (ResponseContextImpl.responseContextImplClass =
      classForName("com.hp.mwlabs.as.ResponseContextImpl")) :
     ResponseContextImpl.responseContextImplClass).getName();


  // Static Methods
  /**
   * Returns the class for the specified class name.
   *
   * @param className the name of the class to retrieve
   *
   * @return the class for the specified class name
   */
  static Class classForName(final String className) {
    try {
      // This serves the CLASS initializer. responseContextImplClass is declared later without an
      // initializer, so the cached value is kept.
      return Class.forName(className);
    }

    catch (final ClassNotFoundException e) {
      // The checked exception cannot escape a static initializer, so it becomes an Error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // Class Variables
    /** The class <code>ResponseContextImpl</code>. */
static Class responseContextImplClass;
}
