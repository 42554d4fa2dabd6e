/*
 * Signals that a library has no local file form; LibraryProxy.getLocalRepresentation throws it
 * with id 100, the unsupported protocol and the library name. Each constructor passes its context,
 * id and arguments unchanged to LocalizedException.
 */
package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedException;

/**
 * This exception is thrown whenever a local representation is requested but not available. 
 *
 */
public class NotLocalException extends LocalizedException {

public NotLocalException(String context, int id) {
	super(context, id);
}

public NotLocalException(String context, int id, Object arg0) {
	super(context, id, arg0);
}

public NotLocalException(String context, int id, Object arg0, Object arg1) {
	super(context, id, arg0, arg1);
}

public NotLocalException(String context, int id, Object arg0, Object arg1, Object arg2) {
	super(context, id, arg0, arg1, arg2);
}

public static final String CLASS = NotLocalException.class.getName();
}
