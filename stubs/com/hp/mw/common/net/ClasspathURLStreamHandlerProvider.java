/*
 * Stand-in for the platform's "classpath:" URL scheme (com.hp.mw.common.net), which is not in this
 * project: classpath:///a/b.res opens the class-path resource a/b.res. Found by the JDK through
 * META-INF/services/java.net.spi.URLStreamHandlerProvider.
 */
package com.hp.mw.common.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

public class ClasspathURLStreamHandlerProvider extends URLStreamHandlerProvider {

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("classpath")) {
            return null;
        }
        return new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                String path = url.getPath().replaceFirst("^/+", "");
                URL resource = ClasspathURLStreamHandlerProvider.class.getClassLoader().getResource(path);
                if (resource == null) {
                    throw new FileNotFoundException(url.toString());
                }
                return resource.openConnection();
            }
        };
    }
}
