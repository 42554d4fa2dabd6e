package com.hp.mwlabs.as.services.scheduler;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.util.TimerTask;

/**
 * SchedulerTask is a Task wrapper that can be used in order to provide consistent
 * error handling when submitting tasks to a Scheduler.  If the Runnable's run()
 * method throws an exception, the SchedulerTask wrapper gets rid of it (logs it)
 * and allows us to continue processing other tasks in our queue instead of
 * generating an ugly thread death.
 *
 */
public class SchedulerTask extends TimerTask {

    //******************
    //    Static data
    //******************
    public static final String CLASS = SchedulerTask.class.getName();

    //******************
    //    Instance data
    //******************
    private LogChannel m_channel = LogChannelFactory.getChannel();
    /**
     * A null runnable is accepted here. The resulting NullPointerException surfaces in run(),
     * where it is caught and logged.
     */
    private Runnable m_runnable;

    //******************
    //    Constructors
    //******************
    public SchedulerTask(final Runnable runnable) {
        m_runnable = runnable;
    }

    //******************
    //    SchedulerTask
    //******************
    public Runnable getRunnable() {
        return m_runnable;
    }

    //*************
    //    Timer
    //*************
    public void run() {
        try {
            // Everything thrown is caught, including Errors, and logged as code 101. A periodic
            // task therefore stays scheduled after failing and runs again at its next time.
            m_runnable.run();
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }
    }        

    //******************
    //    Object
    //******************
    public String toString() {
        StringBuffer buff = new StringBuffer(this.getClass().getName());

        buff.append("[");
        buff.append("runnable=");
        // Includes the runnable's own toString, or "null" when it is null.
        buff.append(this.getRunnable());
        buff.append("]");

        return buff.toString();
    }
}
