/*
 * Builds DefaultSessionInfo records for the SessionInfoFactory, passing every argument straight to
 * the owner-based constructor.
 */
package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionInfoFactory;
import com.hp.mw.as.session.SessionOwner;

public class DefaultSessionInfoFactory extends SessionInfoFactory {
	
	public SessionInfo createSessionInfoRaw(SessionOwner owner, String id,
			Object sessionObj, long lastAccess, long maxIdle, long lifetimeExpire,
			double weight) {

		// The constructor reads the owner's name and instance id, so a null owner throws
		// NullPointerException here.
		return new DefaultSessionInfo(
				owner, id, sessionObj, lastAccess, maxIdle, lifetimeExpire, 
				weight);
	}	

}
