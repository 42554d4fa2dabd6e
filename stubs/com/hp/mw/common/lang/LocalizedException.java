/*
 * Stand-in for the platform's localized exceptions (com.hp.mw.common.lang), which are not in this
 * project: a message-owning class, a message key and its arguments. The message bundles are not
 * in the project, so the message is the key and arguments; a Throwable among them is the cause.
 */
package com.hp.mw.common.lang;

import com.hp.mw.common.util.ResourceManager;

public class LocalizedException extends Exception {

    public static final String CLASS = LocalizedException.class.getName();

    public LocalizedException(String cls, Object key, Object... args) {
        super(ResourceManager.formatString(cls, key, args));
        causedBy(this, args);
    }

    /** Makes the first Throwable among the arguments the exception's cause; returns the exception. */
    public static <T extends Throwable> T causedBy(T exception, Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Throwable && exception.getCause() == null) {
                exception.initCause((Throwable) arg);
            }
        }
        return exception;
    }
}
