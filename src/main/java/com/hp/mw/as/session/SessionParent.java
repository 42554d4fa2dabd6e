/*
 * Contract for a serializable parent session holding keyed attributes, a string identifier and
 * child session ids looked up by owner; BasicSessionParent implements it with two Hashtables.
 */
package com.hp.mw.as.session;

import java.io.Serializable;
import java.util.Enumeration;

public interface SessionParent extends Serializable
{
	Object get(Object key);
	void put(Object name, Object value);
	void setIdentifier(String id);
	String getIdentifier();
	String addChildSession(SessionOwner owner, String id);
	String getChildSession(SessionOwner owner);
	void removeChildSession(SessionOwner owner);
	Enumeration getChildren();
}
