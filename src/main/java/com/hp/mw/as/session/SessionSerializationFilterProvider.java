/*
 * Supplies an owner's object input and output stream adapters, types taken from the common io
 * package.
 */
package com.hp.mw.as.session;

import com.hp.mwlabs.common.io.ObjectInputStreamAdapter;
import com.hp.mwlabs.common.io.ObjectOutputStreamAdapter;

public interface SessionSerializationFilterProvider
{
	ObjectInputStreamAdapter getOwnerInputAdapter();
	ObjectOutputStreamAdapter getOwnerOutputAdapter();
}
