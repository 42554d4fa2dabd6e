/*
 * Stand-in for the platform's SEA class, which is not in this project: only the name of the
 * default key that the licence checks pass along. It holds no key material and decodes nothing.
 */
package com.hp.mw.common.util;

public class SEA {
    public static final String DEFAULT_KEY = "DEFAULT_KEY";
}
