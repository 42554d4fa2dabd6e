/*
 * Checked base exception for session failures; LockException and SessionStoreException extend it.
 */
package com.hp.mw.as.session;

public class SessionManagerException
	extends Exception
{
	public SessionManagerException()
	{
		super();
	}

	public SessionManagerException(String s)
	{
		super(s);
	}

}
