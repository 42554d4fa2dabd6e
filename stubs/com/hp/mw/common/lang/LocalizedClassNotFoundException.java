/*
 * Stand-in for the platform's LocalizedClassNotFoundException (com.hp.mw.common.lang), which is not in this project: a
 * ClassNotFoundException whose message is a class, a message key and its arguments.
 */
package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

public class LocalizedClassNotFoundException extends ClassNotFoundException {

    public static final String CLASS = LocalizedClassNotFoundException.class.getName();

    public LocalizedClassNotFoundException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        LocalizedException.causedBy(this, args);
    }
}
