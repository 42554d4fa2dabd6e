package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedException;

/**
 * This exception is thrown whenever the location of a <i>Library</i> is not supported
 * (i.e. in the case of a malformed Library URL).
 *
 */
public class LocationNotSupportedException extends LocalizedException {

/**
 * Creates a default LocationNotSupportedException.
 *
 * @param	context The unique localization context (i.e. Foo.class).
 * @param	id The unique key for the localized message.
 * @see		com.hp.mwlabs.as.services.library.LibraryProxy
 */
public LocationNotSupportedException(String context, int id) {
	// id selects the localized message within context. The overloads differ only in how many
	// arguments fill the message.
	super(context, id);
}

/**
 * Creates a default LocationNotSupportedException with one runtime argument.
 *
 * @param	context The unique localization context (i.e. Foo.class).
 * @param	id The unique key for the localized message.
 * @param	arg0 A potential runtime argument.
 * @see		com.hp.mwlabs.as.services.library.LibraryProxy
 */
public LocationNotSupportedException(String context, int id, Object arg0) {
	// LibraryProxy uses this form with the MALFORMED_URL id and the rejected URL as the argument.
	super(context, id, arg0);
}

/**
 * Creates a default LocationNotSupportedException with multiple runtime arguments.
 *
 * @param	context The unique localization context (i.e. Foo.class).
 * @param	id The unique key for the localized message.
 * @param	arg0 A potential runtime argument.
 * @param	arg1 A potential runtime argument.
 * @see		com.hp.mwlabs.as.services.library.LibraryProxy
 */
public LocationNotSupportedException(String context, int id, Object arg0, Object arg1) {
	super(context, id, arg0, arg1);
}

/**
 * Creates a default LocationNotSupportedException with multiple runtime arguments.
 *
 * @param	context The unique localization context (i.e. Foo.class).
 * @param	id The unique key for the localized message.
 * @param	arg0 A potential runtime argument.
 * @param	arg1 A potential runtime argument.
 * @param   arg2 A potential runtime argument.
 * @see		com.hp.mwlabs.as.services.library.LibraryProxy
 */
public LocationNotSupportedException(String context, int id, Object arg0, Object arg1, Object arg2) {
	super(context, id, arg0, arg1, arg2);
}

/**
 * The fully qualified class name, usable as a localization context.
 */
public static final String CLASS = LocationNotSupportedException.class.getName();
}
