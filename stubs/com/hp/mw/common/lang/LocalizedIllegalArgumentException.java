/*
 * Stand-in for the platform's LocalizedIllegalArgumentException (com.hp.mw.common.lang), which is not in this project: a
 * IllegalArgumentException whose message is a class, a message key and its arguments.
 */
package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

public class LocalizedIllegalArgumentException extends IllegalArgumentException {

    public static final String CLASS = LocalizedIllegalArgumentException.class.getName();

    public LocalizedIllegalArgumentException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        LocalizedException.causedBy(this, args);
    }
}
