package com.hp.mwlabs.as.services.classloader;

/**
 * This is an abstraction of a classpath provider.
 */
public interface ClasspathProvider {
    /**
     * Get the classpath as a single string.
     * @return The classpath.
     */
    public String getClasspath();
}
