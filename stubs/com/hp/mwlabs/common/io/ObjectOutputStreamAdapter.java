/*
 * Stand-in for the platform's object stream adapter (com.hp.mwlabs.common.io), which is not in
 * this project: lets an owner replace objects as they are written.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;

public interface ObjectOutputStreamAdapter {
    Object replaceObject(Object obj) throws IOException;
}
