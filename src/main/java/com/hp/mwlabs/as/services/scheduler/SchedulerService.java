/*
 * Provides a Scheduler backed by one daemon Timer, wrapping every submitted Runnable through
 * createTimerTask so that a task's exception does not stop the timer thread. initializeService
 * creates the timer and registers two model MBeans, one for this service and one for the timer.
 * destroyService cancels the timer and unregisters both MBeans under the same names. Failures in
 * either phase are logged as warnings with numeric codes rather than thrown. The schedule methods
 * work only between initializeService and destroyService, because m_scheduler is null outside that
 * window.
 */
package com.hp.mwlabs.as.services.scheduler;

import com.hp.mw.as.scheduler.Scheduler;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Destroyable;
import com.hp.mw.csf.Initializable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import java.util.Date;
import java.util.TimerTask;

import javax.management.ObjectName;

public class SchedulerService implements Service, Initializable, Destroyable, Scheduler {

    //**********************
    //    Static data
    //**********************
    public static final String CLASS = SchedulerService.class.getName();

    //**********************
    //    Instance data
    //**********************
    private ServiceContext m_context = null;
    private LogChannel m_channel = null;
    /**
     * Created in initializeService and nulled in destroyService; after cancel, java.util.Timer
     * rejects new tasks with IllegalStateException.
     */
    private SchedulerBean m_scheduler;

    //**************************************************
    //    Service interfaces
    //**************************************************
    public void setServiceContext(ServiceContext ctx) {
        m_context = ctx;
    }

    //*******************
    //    Initializable
    //*******************
    public void initializeService() throws ServiceException {
        // Fetched before the try so that every catch block below can log.
        m_channel = m_context.getLogChannel();

        try {
            //Construct our bean.
            m_scheduler = new SchedulerBean();

            try {
                //register ourselves with our parent MBeanServer
                ExtendedModelMBean mbean = new ExtendedModelMBean(this);
                // This three-argument form yields "embeddor:name=fullName", with no type key.
                ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() , "name", m_context.getFullName());
                m_context.getAgent().registerMBean(mbean, name);
            }
            catch (Throwable t) {
                // A registration failure only logs code 102; the timer already exists, so
                // scheduling still works.
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 102);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            try {
                //register our bean with our parent MBeanServer
                ExtendedModelMBean mbean = new ExtendedModelMBean(m_scheduler);
                // The ".scheduler-bean" suffix keeps this name distinct from the service's name,
                // and destroyService must repeat it exactly.
                ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() , "name", m_context.getFullName() + ".scheduler-bean");
                m_context.getAgent().registerMBean(mbean, name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 103);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }
        }
        catch (Throwable t) {
            // Reached mainly if constructing the timer fails, leaving m_scheduler null.
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }
    }

    //*******************
    //    Destroyable
    //*******************
    /**
     * Cleanup during kernel shutdown.
     *
     * @throws ServiceException Service destroy failed.
     */
    public void destroyService() throws ServiceException {
        try {
            // Cancelling first discards pending tasks before unregistering; a task already running
            // still finishes.
            m_scheduler.cancel();

            try {
                //unregister ourselves from our parent MBeanServer
                ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() , "name", m_context.getFullName());
                m_context.getAgent().unregisterMBean(name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 402);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            try {
                //unregister our bean from our parent MBeanServer
                ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() , "name", m_context.getFullName() + ".scheduler-bean");
                m_context.getAgent().unregisterMBean(name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 403);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            // Reached only if cancel did not throw; any schedule call after this fails with a
            // NullPointerException.
            m_scheduler = null;
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 401);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }

        //cleanup internal state
        m_channel = null;
        // Cleared even after logged failures, so reuse needs a new setServiceContext call.
        m_context = null;
    }


    //**********************
    //    Scheduler
    //**********************
    public TimerTask schedule(final Runnable runnable, final Date time) {
        // Each overload wraps the runnable, then delegates to the Timer method with the same
        // arguments. The returned task lets the caller cancel it. Timer rejects a negative delay
        // or a non-positive period with IllegalArgumentException.
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.schedule(task, time);
        return task;
    }

    /**
     * Fixed delay: each run is scheduled period milliseconds after the previous run actually
     * started, so delays accumulate.
     */
    public TimerTask schedule(final Runnable runnable, final Date time, final long period) {
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.schedule(task, time, period);
        return task;
    }

    public TimerTask schedule(final Runnable runnable, final long delay) {
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.schedule(task, delay);
        return task;
    }

    public TimerTask schedule(final Runnable runnable, final long delay, final long period) {
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.schedule(task, delay, period);
        return task;
    }

    /**
     * Fixed rate: runs are tied to the start time, for example T, T+1000 and T+2000 for a period
     * of 1000, and late runs catch up in quick succession.
     */
    public TimerTask scheduleAtFixedRate(final Runnable runnable, final Date time, final long period) {
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.scheduleAtFixedRate(task, time, period);
        return task;
    }

    public TimerTask scheduleAtFixedRate(final Runnable runnable, final long delay, final long period) {
        TimerTask task = this.createTimerTask(runnable);
        m_scheduler.scheduleAtFixedRate(task, delay, period);
        return task;
    }


    //**********************
    //    SchedulerService
    //**********************
    /**
     * Subclasses can over-ride this to plug-in other implementations, for
     * example: a TimerTask whose run() method is not surrounded by a try
     * block.
     */
    protected TimerTask createTimerTask(final Runnable runnable) {
        // SchedulerTask catches any Throwable from run and logs it, so an override that does not
        // wrap the runnable lets one failure kill the timer thread and every queued task.
        return new SchedulerTask(runnable);
    }

    //******************
    //    Object
    //******************
    public String toString() {
        return this.getClass().getName();
    }
}
