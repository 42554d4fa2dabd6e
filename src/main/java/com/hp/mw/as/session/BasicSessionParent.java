/*
 * Holds a parent session's attributes in one Hashtable and its child session ids in another, plus
 * an identifier set from outside. Child ids are keyed by SessionOwner.getOwnerName(), so two
 * owners that report the same name share one slot.
 */
package com.hp.mw.as.session;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a base class to simplify the creation of the commonly required SessionParent implementation classes.
 */
public class BasicSessionParent
	implements SessionParent, Serializable
{
	public static final String PROPERTY_SUBJECT = "SUBJECT";

	protected Hashtable m_store = new Hashtable();
	protected Hashtable m_children = new Hashtable();
	protected String m_id;

	public void put(Object name, Object value)
	{
		// Checked up front so the exception names the bad argument; Hashtable would also throw on
		// null, but without saying which.
		if(name == null) throw new NullPointerException("name");
		if(value == null) throw new NullPointerException("value");
		m_store.put(name,value);
	}

	public Object get(Object key)
	{
		if(key == null) throw new NullPointerException("key");
		return m_store.get(key);
	}

	public void setIdentifier(String id)
	{
		m_id = id;
	}

	public String getIdentifier()
	{
		return m_id;
	}

	public String addChildSession(SessionOwner owner, String id)
	{
		// Returns the id previously stored under that owner name, or null if there was none.
		return (String)m_children.put(owner.getOwnerName(),id);
	}

	public String getChildSession(SessionOwner owner)
	{
		return (String)m_children.get(owner.getOwnerName());
	}

	public void removeChildSession(SessionOwner owner)
	{
		m_children.remove(owner.getOwnerName());
	}

	public Enumeration getChildren()
	{
		return m_children.elements();
	}

}
