/*
 * Stand-in for the platform's LocalizedIllegalStateException (com.hp.mw.common.lang), which is not in this project: a
 * IllegalStateException whose message is a class, a message key and its arguments.
 */
package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

public class LocalizedIllegalStateException extends IllegalStateException {

    public static final String CLASS = LocalizedIllegalStateException.class.getName();

    public LocalizedIllegalStateException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        LocalizedException.causedBy(this, args);
    }
}
