package com.hp.mw.as.session;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps either a message or a root-cause throwable. When a root cause is present, the message,
 * string form and stack traces all come from it.
 */
public class SessionStoreException
	extends SessionManagerException
{
	/**
	 * holds the Exception we are hiding
	 */
	private Throwable m_rootCause = null;

	public SessionStoreException(String s)
	{
		super(s);
	}

	/**
	 * The cause is kept only in m_rootCause and is not handed to Exception, so getCause does not
	 * return it; the overrides below forward to it instead.
	 */
	public SessionStoreException(Throwable rootcause)
	{
		m_rootCause = rootcause;
	}

	/**
	 * Get the wrapped exception's message
	 */
	public String getLocalizedMessage()
	{
		// Keeps the localized text identical to getMessage, including when the root cause supplies
		// it.
		return getMessage();
	}

	/**
	 * Get the exception message
	 * Returns the wrapped exception message if we have one;
	 * otherwise returns the contained exception message.
	 */
	public String getMessage()
	{
		if (m_rootCause != null)
			return m_rootCause.getMessage();
		else
			return super.getMessage();
	}

	/**
	 * Print the exception stack dump.
	 * If we have a wrapped exception then dump its stack;
	 * otherwise dump the contained exception stack.
	 */
	public void	printStackTrace()
	{
		// Only the root's trace is printed, so the place that wrapped it does not appear.
		if (m_rootCause != null)
			m_rootCause.printStackTrace();
		else
			super.printStackTrace();
	}

	/**
	 * Print the exception stack dump.
	 * If we have a wrapped exception then dump its stack;
	 * otherwise dump the contained exception stack.
	 */
	public void	printStackTrace(PrintStream stream)
	{
		if (m_rootCause != null)
			m_rootCause.printStackTrace(stream);
		else
			super.printStackTrace(stream);
	}

	/**
	 * Print the exception stack dump.
	 * If we have a wrapped exception then dump its stack;
	 * otherwise dump the contained exception stack.
	 */
	public void	printStackTrace(PrintWriter writer)
	{
		if (m_rootCause != null)
			m_rootCause.printStackTrace(writer);
		else
			super.printStackTrace(writer);
	}
	
	/**
	 * Print the exception.
	 * If we have a wrapped exception then use it;
	 * otherwise use the contained exception.
	 */
	public String toString()
	{
		// With a root cause, the printed class name is the root's, not SessionStoreException.
		if (m_rootCause != null)
			return m_rootCause.toString();
		else
			return super.toString();
	}
}
