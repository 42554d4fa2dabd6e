/*
 * Declares one-shot and repeating scheduling of a Runnable by start date or delay, each returning
 * the TimerTask for it, with separate fixed-rate repeating forms.
 */
package com.hp.mw.as.scheduler;

import java.util.Date;
import java.util.TimerTask;

public interface Scheduler {
	TimerTask schedule(Runnable task, Date time);
	TimerTask schedule(Runnable task, Date time, long period);
	TimerTask schedule(Runnable task, long delay);
	TimerTask schedule(Runnable task, long delay, long period);
	TimerTask scheduleAtFixedRate(Runnable task, Date time, long period);
	TimerTask scheduleAtFixedRate(Runnable task, long delay, long period);
}
