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
  public static final String CLASS = ResponseContextImpl.class.getName();
}
