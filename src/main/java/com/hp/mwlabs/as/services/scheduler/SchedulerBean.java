package com.hp.mwlabs.as.services.scheduler;

import java.util.Timer;

/**
 * Daemon Timer used by the SchedulerService to run scheduled tasks.
 */
public class SchedulerBean extends Timer {

    //******************
    //    Static data
    //******************
    public static final String CLASS = SchedulerBean.class.getName();

    //******************
    //    Constructors
    //******************
    public SchedulerBean() {
        // A daemon timer thread does not keep the JVM alive, so pending tasks never block
        // shutdown.
        super(true);
    }

    //******************
    //    Object
    //******************

    /**
     * Return the class name of this bean.
     */
    public String toString() {
        return this.getClass().getName();
    }
    
}
