/*
 * Stand-in for the platform's URL context adapter (com.hp.mwlabs.common.naming.spi.url), which is
 * not in this project: a context that also takes its operations as URL strings.
 */
package com.hp.mwlabs.common.naming.spi.url;

import javax.naming.NamingException;

public interface URLContextAdapter {
    void close(String url, Object obj) throws NamingException;
}
