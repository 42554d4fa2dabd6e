/*
 * Stand-in for the platform's URL helpers (com.hp.mw.common.net), which are not in this project.
 */
package com.hp.mw.common.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

    /**
     * A path or URL as a file: URL, in one form for one file: a file: URL is given back as it is,
     * but for an empty authority ("file:///x" gives "file:/x", as a path does).
     */
    public static String getFileURL(String pathOrURL) {
        if (pathOrURL.startsWith("file:")) {
            return pathOrURL.startsWith("file:///") ? "file:/" + pathOrURL.substring("file:///".length()) : pathOrURL;
        }
        String url = new File(pathOrURL).toURI().toString();
        // a trailing separator of the path, as in "dir/" or "a.jar!/", is kept
        return pathOrURL.endsWith("/") && !url.endsWith("/") ? url + "/" : url;
    }

    /** A URL string as it is, or a path as its file: URL. */
    public static URL getURL(String urlOrPath) throws MalformedURLException {
        try {
            return new URL(urlOrPath);
        } catch (MalformedURLException e) {
            return new URL(getFileURL(urlOrPath));
        }
    }
}
