/*
 * Stand-in for the platform's LocalizedIOException (com.hp.mw.common.io), which is not in this project: a
 * java.io.IOException whose message is a class, a message key and its arguments.
 */
package com.hp.mw.common.io;

import com.hp.mw.common.lang.LocalizedException;
import com.hp.mw.common.util.ResourceManager;

public class LocalizedIOException extends java.io.IOException {

    public static final String CLASS = LocalizedIOException.class.getName();

    public LocalizedIOException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        LocalizedException.causedBy(this, args);
    }
}
