package com.hp.mw.as.services.listeners;

/**
 * Handler notified when a requested timeout has passed.
 */
public interface TimeoutRequestHandler
{
	/**
	 * Called after the timeout has passed and indicates that the
	 * handler should take action.
	 */
	public void timeout();
}
