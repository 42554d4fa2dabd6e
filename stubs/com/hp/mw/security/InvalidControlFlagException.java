/*
 * Stand-in for the security framework's InvalidControlFlagException (com.hp.mw.security), which is not in this
 * project: a class, a message code and its arguments.
 */
package com.hp.mw.security;

import com.hp.mw.common.lang.LocalizedException;

public class InvalidControlFlagException extends LocalizedException {

    public InvalidControlFlagException(String cls, Object key, Object... args) {
        super(cls, key, args);
    }
}
