package com.hp.mw.as.session;

/**
 * Exception indicating that a operation failed because a session is locked.
 */
public class LockException
	extends SessionManagerException
{
	/**
	 * Extends SessionManagerException, so handlers for that type also catch lock failures.
	 */
	public LockException()
	{
		super();
	}

	public LockException(String s)
	{
		super(s);
	}
}
