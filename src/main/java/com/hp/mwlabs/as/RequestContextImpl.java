package com.hp.mwlabs.as;

import com.hp.mw.as.RequestContext;

import java.util.HashMap;

/**
 * RequestContextImpl specializes a
 * {@link com.hp.mwlabs.as.AbstractContext}
 * to implement a request context that maps property names to property values.
 *
 * @see com.hp.mw.as.RequestContext
 * @see com.hp.mwlabs.as.AbstractContext
 */
public final class RequestContextImpl extends AbstractContext
  implements RequestContext {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS = RequestContextImpl.class.getName();


  // Constructors
  /**
   * Creates an uninitialized context without a context factory.
   */
  public RequestContextImpl() {
  }

  /**
   * Creates an uninitialized context with the specified properties.
   *
   * @param properties the mapping of properties to initialize this context
   */
  protected RequestContextImpl(final HashMap properties) {
    // The map is kept by reference, not copied (see AbstractContext).
    super(properties);
  }


  // Object Methods
  /**
   * Clones this context in its current state, without using a factory.
   *
   * @return the cloned context
   */
  public Object clone() {
    // HashMap.clone is shallow. Puts and removes on the clone leave this context untouched, but
    // both contexts refer to the same value objects.
    return new RequestContextImpl((HashMap)getProperties().clone());
  }
}
