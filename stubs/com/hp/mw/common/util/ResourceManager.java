/*
 * Stand-in for the platform's message resource manager, which is not in this project. The
 * message bundles are not part of the project either, so a message is its key and arguments.
 */
package com.hp.mw.common.util;

public class ResourceManager {

    public static String getString(String cls, Object key) {
        return cls + ": " + key;
    }

    public static String formatString(String cls, Object key, Object... args) {
        StringBuilder message = new StringBuilder(getString(cls, key));
        for (Object arg : args) {
            message.append(' ').append(arg);
        }
        return message.toString();
    }
}
