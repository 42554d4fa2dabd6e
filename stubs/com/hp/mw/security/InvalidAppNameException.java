/*
 * Stand-in for the security framework's InvalidAppNameException (com.hp.mw.security), which is not in this
 * project: a class, a message code and its arguments.
 */
package com.hp.mw.security;

import com.hp.mw.common.lang.LocalizedException;

public class InvalidAppNameException extends LocalizedException {

    public InvalidAppNameException(String cls, Object key, Object... args) {
        super(cls, key, args);
    }
}
