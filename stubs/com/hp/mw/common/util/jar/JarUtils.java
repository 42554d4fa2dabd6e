/*
 * Stand-in for the platform's archive helper (com.hp.mw.common.util.jar), which is not in this
 * project.
 */
package com.hp.mw.common.util.jar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;

public class JarUtils {

    /**
     * Copies the archive into the folder, under a new name that no other copy and not the
     * original itself can have, and opens the copy.
     */
    public static JarFile deployArchive(URL archive, String directory) throws IOException {
        File folder = new File(directory);
        folder.mkdirs();
        String name = new File(archive.getPath()).getName();
        int dot = name.lastIndexOf('.');
        File copy = File.createTempFile(dot > 0 ? name.substring(0, dot) + "-" : name + "-", dot > 0 ? name.substring(dot) : ".jar",
            folder);
        try (InputStream in = archive.openStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new JarFile(copy);
    }
}
