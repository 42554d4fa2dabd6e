/*
 * Stand-in for the platform's file helpers (com.hp.mwlabs.common.io), which are not in this
 * project.
 */
package com.hp.mwlabs.common.io;

import java.io.File;

public class FileUtils {

    /** The file's name without its folder and without its last extension. */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
