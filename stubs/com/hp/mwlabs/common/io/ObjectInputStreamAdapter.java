/*
 * Stand-in for the platform's object stream adapter (com.hp.mwlabs.common.io), which is not in
 * this project: lets an owner resolve objects as they are read.
 */
package com.hp.mwlabs.common.io;

import java.io.IOException;

public interface ObjectInputStreamAdapter {
    Object resolveObject(Object obj) throws IOException;
}
