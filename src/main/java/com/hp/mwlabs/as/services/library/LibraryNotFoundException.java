/*
 * Signals that a library could not be resolved, carrying a class name, a numeric message id and up
 * to three message parameters, each passed unchanged to LocalizedException.
 */
package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedException;

public class LibraryNotFoundException extends LocalizedException {

    public static final String CLASS = LibraryNotFoundException.class.getName();

    public LibraryNotFoundException(String classname, int messageId) {
        super(classname, messageId);
    }

    public LibraryNotFoundException(String classname, int messageId, Object p1) {
        super(classname, messageId, p1);
    }

    public LibraryNotFoundException(String classname, int messageId, Object p1, Object p2) {
        super(classname, messageId, p1, p2);
    }

    /**
     * LibraryManager uses this form when a library URL is malformed, passing id 100, the library
     * name, its URL spec and the parse error message.
     */
    public LibraryNotFoundException(String classname, int messageId, Object p1, Object p2, Object p3) {
        super(classname, messageId, p1, p2, p3);
    }
}
