/*
 * Stand-in for the platform's LocalizedRuntimeException (com.hp.mw.common.lang), which is not in this project: a
 * RuntimeException whose message is a class, a message key and its arguments.
 */
package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

public class LocalizedRuntimeException extends RuntimeException {

    public static final String CLASS = LocalizedRuntimeException.class.getName();

    public LocalizedRuntimeException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        LocalizedException.causedBy(this, args);
    }
}
