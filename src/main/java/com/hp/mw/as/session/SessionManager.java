/*
 * Hands out per-owner connections to the session service, optionally shaped by a ClientProfile,
 * and generates keys from a caller-supplied opaque string.
 */
package com.hp.mw.as.session;

import com.hp.mw.as.session.config.ClientProfile;

public interface SessionManager
{
	public SessionManagerConnection getConnection(SessionOwner owner)
		throws SessionManagerException;

	public SessionManagerConnection getConnection(SessionOwner owner, ClientProfile profile)
		throws SessionManagerException;
	public String generateKey(String opaque);
}
