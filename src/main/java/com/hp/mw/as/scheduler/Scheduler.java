package com.hp.mw.as.scheduler;

/**
 * Mirrors the java.util.Timer overloads but takes a Runnable. The returned TimerTask lets the
 * caller cancel it.
 */
public interface Scheduler {
	java.util.TimerTask schedule(java.lang.Runnable task, java.util.Date time);
	java.util.TimerTask schedule(java.lang.Runnable task, java.util.Date time, long period);
	java.util.TimerTask schedule(java.lang.Runnable task, long delay);
	java.util.TimerTask schedule(java.lang.Runnable task, long delay, long period);
	java.util.TimerTask scheduleAtFixedRate(java.lang.Runnable task, java.util.Date time, long period);
	java.util.TimerTask scheduleAtFixedRate(java.lang.Runnable task, long delay, long period);
}
