/*
 * Stand-in for the platform's executor pool (com.hp.mwlabs.common.util), which is not in this
 * project: a pool of worker threads that run Executables. Workers join the pool up to the maximum
 * limit (-1: no limit), leave it when they are above a lowered maximum, and when idle, life or
 * cycle limits say so (the minimum limit
 * keeps workers unless the matching "at minimum" flag is set) or when the cache of idle workers
 * is full. Listeners hear ObjectPoolEvent 300 when a worker joins and 700 when it leaves. Times
 * are in milliseconds, -1 meaning unlimited.
 */
package com.hp.mwlabs.common.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.hp.mw.common.util.Executable;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.Executor;
import com.hp.mwlabs.common.util.objectpool.ObjectDescription;
import com.hp.mwlabs.common.util.objectpool.ObjectPool;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolEvent;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolException;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolListener;

public class ExecutorPool implements Executor, ObjectPool {

    private String m_name = "executor";
    private int m_startLimit, m_minimumLimit;
    private int m_cacheLimit = -1, m_maximumLimit = -1, m_cycleLimit = -1;
    private long m_idleTimeout = -1, m_lostTimeout = -1, m_lifeTimeout = -1, m_acquireTimeout = -1;
    private boolean m_idleTimeoutAtMinimum, m_lifeTimeoutAtMinimum = true, m_cycleLimitAtMinimum = true;
    private boolean m_checkOnAcquire, m_checkOnRelease, m_checkOnIdle = true;
    private int m_threadPriority = Thread.NORM_PRIORITY;
    private boolean m_reaperEnabled = true, m_reaperAsynchronous = true;
    private int m_reaperFrequency = 180000;

    private long m_created, m_destroyed, m_acquired, m_waited, m_released, m_cacheOverflows, m_checkFailures,
        m_acquireTimeouts, m_cycleLimits, m_lostTimeouts, m_idleTimeouts, m_lifeTimeouts, m_reaperTime, m_lastReap;
    private int m_waiting, m_reserved, m_sequence;

    private final List<Worker> m_workers = new ArrayList<Worker>();
    private final LinkedList<Worker> m_idle = new LinkedList<Worker>();
    private final List<ObjectPoolListener> m_listeners = new ArrayList<ObjectPoolListener>();
    private boolean m_started;
    private Timer m_reaper;

    /** One pooled thread. */
    private class Worker extends Thread implements ObjectDescription {
        final long m_createdAt = System.currentTimeMillis();
        long m_since = m_createdAt; // when it last became idle or busy
        int m_uses;
        Executable m_task;
        ExecutionContext m_context;
        boolean m_leaving;

        Worker(String name) {
            super(name);
            setDaemon(true);
            setPriority(m_threadPriority);
        }

        public void run() {
            while (true) {
                Executable task;
                ExecutionContext context;
                synchronized (ExecutorPool.this) {
                    while (m_task == null && !m_leaving) {
                        waitOn(m_idleTimeout > 0 ? m_idleTimeout : 0);
                        if (m_task == null && m_idleTimeout > 0 && System.currentTimeMillis() - m_since >= m_idleTimeout
                            && mayLeave(m_idleTimeoutAtMinimum)) {
                            m_idleTimeouts++;
                            leave(this);
                        }
                    }
                    if (m_task == null) {
                        return;
                    }
                    task = m_task;
                    context = m_context;
                    m_reserved--;
                }
                try {
                    task.execute(context);
                } catch (Throwable t) {
                    // the task's own failure; the worker goes on
                } finally {
                    release(this);
                }
            }
        }
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public synchronized void addObjectPoolListener(ObjectPoolListener listener) {
        m_listeners.add(listener);
    }

    /** Starts the pool with its start limit of workers, and at least its minimum. */
    public synchronized void start() throws ObjectPoolException {
        if (m_started) {
            throw new ObjectPoolException(m_name + " already started");
        }
        m_started = true;
        while (m_workers.size() < Math.max(m_startLimit, m_minimumLimit)) {
            join();
        }
        setReaperFrequency(m_reaperFrequency);
    }

    /** Stops the pool: idle workers leave now, busy ones when their task ends. */
    public synchronized void stop() throws ObjectPoolException {
        if (!m_started) {
            throw new ObjectPoolException(m_name + " not started");
        }
        m_started = false;
        for (Worker worker : new ArrayList<Worker>(m_idle)) {
            leave(worker);
        }
        if (m_reaper != null) {
            m_reaper.cancel();
            m_reaper = null;
        }
        notifyAll();
    }

    /** Runs the executable on an idle worker, adding one while under the maximum limit. */
    public synchronized void execute(Executable executable, ExecutionContext context) throws ExecutionException {
        if (!m_started) {
            throw new ExecutionException(m_name + " is not started");
        }
        if (m_reaperEnabled && !m_reaperAsynchronous && System.currentTimeMillis() - m_lastReap >= m_reaperFrequency) {
            reap();
        }
        long deadline = System.currentTimeMillis() + m_acquireTimeout;
        while (m_idle.isEmpty() || (m_checkOnAcquire && !check(m_idle.getFirst()))) {
            if (!m_idle.isEmpty()) {
                continue; // the failed worker has left
            }
            if (m_maximumLimit < 0 || m_workers.size() < m_maximumLimit) {
                join();
                continue;
            }
            long wait = m_acquireTimeout < 0 ? 0 : deadline - System.currentTimeMillis();
            if (m_acquireTimeout >= 0 && wait <= 0) {
                m_acquireTimeouts++;
                throw new ExecutionException(m_name + ": no worker within " + m_acquireTimeout + " ms");
            }
            m_waiting++;
            waitOn(wait);
            m_waiting--;
            m_waited++;
            if (!m_started) {
                throw new ExecutionException(m_name + " is stopped");
            }
        }
        Worker worker = m_idle.removeFirst();
        m_acquired++;
        m_reserved++;
        worker.m_task = executable;
        worker.m_context = context;
        worker.m_since = System.currentTimeMillis();
        notifyAll();
    }

    private synchronized void release(Worker worker) {
        m_released++;
        worker.m_uses++;
        worker.m_task = null;
        worker.m_context = null;
        worker.m_since = System.currentTimeMillis();
        if (m_workers.contains(worker)) {
            if (!m_started || (m_maximumLimit >= 0 && m_workers.size() > m_maximumLimit)) {
                leave(worker);
            } else if (m_checkOnRelease && !check(worker)) {
                return;
            } else if (m_cycleLimit > 0 && worker.m_uses >= m_cycleLimit && mayLeave(m_cycleLimitAtMinimum)) {
                m_cycleLimits++;
                leave(worker);
            } else if (m_lifeTimeout > 0 && worker.m_since - worker.m_createdAt >= m_lifeTimeout && mayLeave(m_lifeTimeoutAtMinimum)) {
                m_lifeTimeouts++;
                leave(worker);
            } else if (m_cacheLimit >= 0 && m_idle.size() >= m_cacheLimit && mayLeave(false)) {
                m_cacheOverflows++;
                leave(worker);
            } else {
                m_idle.addLast(worker);
            }
        }
        notifyAll();
    }

    /** Reaps idle workers past their idle or life time and counts workers busy past the lost timeout. */
    public synchronized void reap() {
        long now = System.currentTimeMillis();
        for (Worker worker : new ArrayList<Worker>(m_workers)) {
            boolean idle = m_idle.contains(worker);
            if (idle && m_checkOnIdle && !check(worker)) {
                continue;
            }
            if (idle && m_idleTimeout > 0 && now - worker.m_since >= m_idleTimeout && mayLeave(m_idleTimeoutAtMinimum)) {
                m_idleTimeouts++;
                leave(worker);
            } else if (idle && m_lifeTimeout > 0 && now - worker.m_createdAt >= m_lifeTimeout && mayLeave(m_lifeTimeoutAtMinimum)) {
                m_lifeTimeouts++;
                leave(worker);
            } else if (!idle && m_lostTimeout > 0 && now - worker.m_since >= m_lostTimeout) {
                m_lostTimeouts++;
                m_workers.remove(worker); // lost: no longer counted, its task runs on
                m_destroyed++;
                fire(ObjectPoolEvent.ENTRY_REMOVED, worker);
            }
        }
        while (m_started && m_workers.size() < m_minimumLimit) {
            join();
        }
        m_lastReap = now;
        m_reaperTime = System.currentTimeMillis() - now;
    }

    private boolean check(Worker worker) {
        if (worker.isAlive() || worker.getState() == Thread.State.NEW) {
            return true;
        }
        m_checkFailures++;
        leave(worker);
        return false;
    }

    private boolean mayLeave(boolean atMinimum) {
        return atMinimum || m_workers.size() > m_minimumLimit;
    }

    private void join() {
        Worker worker = new Worker(m_name + "-" + (++m_sequence));
        m_workers.add(worker);
        m_idle.addLast(worker);
        m_created++;
        worker.start();
        fire(ObjectPoolEvent.ENTRY_ADDED, worker);
    }

    private void leave(Worker worker) {
        worker.m_leaving = true;
        m_idle.remove(worker);
        if (m_workers.remove(worker)) {
            m_destroyed++;
            fire(ObjectPoolEvent.ENTRY_REMOVED, worker);
        }
        notifyAll();
    }

    private void fire(int type, Worker worker) {
        ObjectPoolEvent event = new ObjectPoolEvent(this, type, worker);
        for (ObjectPoolListener listener : new ArrayList<ObjectPoolListener>(m_listeners)) {
            listener.handleObjectPoolEvent(event);
        }
    }

    private void waitOn(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // settings

    public synchronized void setStartLimit(int limit) { m_startLimit = limit; }
    public synchronized int getStartLimit() { return m_startLimit; }

    public synchronized void setMinimumLimit(int limit) {
        m_minimumLimit = limit;
        while (m_started && m_workers.size() < m_minimumLimit) {
            join();
        }
    }
    public synchronized int getMinimumLimit() { return m_minimumLimit; }

    public synchronized void setCacheLimit(int limit) { m_cacheLimit = limit; }
    public synchronized int getCacheLimit() { return m_cacheLimit; }

    /** Idle workers above a lowered maximum leave now, busy ones when they are released. */
    public synchronized void setMaximumLimit(int limit) {
        m_maximumLimit = limit;
        while (limit >= 0 && m_workers.size() > limit && !m_idle.isEmpty()) {
            leave(m_idle.getLast());
        }
        notifyAll();
    }
    public synchronized int getMaximumLimit() { return m_maximumLimit; }

    public synchronized void setCycleLimit(int limit) { m_cycleLimit = limit; }
    public synchronized int getCycleLimit() { return m_cycleLimit; }

    public synchronized void setIdleTimeout(long timeout) { m_idleTimeout = timeout; notifyAll(); }
    public synchronized long getIdleTimeout() { return m_idleTimeout; }

    public synchronized void setLostTimeout(long timeout) { m_lostTimeout = timeout; }
    public synchronized long getLostTimeout() { return m_lostTimeout; }

    public synchronized void setLifeTimeout(long timeout) { m_lifeTimeout = timeout; }
    public synchronized long getLifeTimeout() { return m_lifeTimeout; }

    public synchronized void setAcquireTimeout(long timeout) { m_acquireTimeout = timeout; }
    public synchronized long getAcquireTimeout() { return m_acquireTimeout; }

    public synchronized void setIdleTimeoutAtMinimum(boolean enabled) { m_idleTimeoutAtMinimum = enabled; }
    public synchronized boolean getIdleTimeoutAtMinimum() { return m_idleTimeoutAtMinimum; }

    public synchronized void setLifeTimeoutAtMinimum(boolean enabled) { m_lifeTimeoutAtMinimum = enabled; }
    public synchronized boolean getLifeTimeoutAtMinimum() { return m_lifeTimeoutAtMinimum; }

    public synchronized void setCycleLimitAtMinimum(boolean enabled) { m_cycleLimitAtMinimum = enabled; }
    public synchronized boolean getCycleLimitAtMinimum() { return m_cycleLimitAtMinimum; }

    public synchronized void setCheckOnAcquire(boolean enabled) { m_checkOnAcquire = enabled; }
    public synchronized boolean getCheckOnAcquire() { return m_checkOnAcquire; }

    public synchronized void setCheckOnRelease(boolean enabled) { m_checkOnRelease = enabled; }
    public synchronized boolean getCheckOnRelease() { return m_checkOnRelease; }

    public synchronized void setCheckOnIdle(boolean enabled) { m_checkOnIdle = enabled; }
    public synchronized boolean getCheckOnIdle() { return m_checkOnIdle; }

    public synchronized void setThreadPriority(int priority) {
        m_threadPriority = priority;
        for (Worker worker : m_workers) {
            worker.setPriority(priority);
        }
    }
    public synchronized int getThreadPriority() { return m_threadPriority; }

    public synchronized void setReaperEnabled(boolean enabled) {
        m_reaperEnabled = enabled;
        setReaperFrequency(m_reaperFrequency);
    }
    public synchronized boolean getReaperEnabled() { return m_reaperEnabled; }

    public synchronized void setReaperAsynchronous(boolean asynchronous) {
        m_reaperAsynchronous = asynchronous;
        setReaperFrequency(m_reaperFrequency);
    }
    public synchronized boolean getReaperAsynchronous() { return m_reaperAsynchronous; }

    /** Reschedules the reaper thread, which runs only while the pool is started, enabled and asynchronous. */
    public synchronized void setReaperFrequency(int frequency) {
        m_reaperFrequency = frequency;
        if (m_reaper != null) {
            m_reaper.cancel();
            m_reaper = null;
        }
        if (m_started && m_reaperEnabled && m_reaperAsynchronous && frequency > 0) {
            m_reaper = new Timer(m_name + "-reaper", true);
            m_reaper.schedule(new TimerTask() {
                public void run() {
                    reap();
                }
            }, frequency, frequency);
        }
    }
    public synchronized int getReaperFrequency() { return m_reaperFrequency; }

    // monitors

    public synchronized int getPooledCount() { return m_workers.size(); }
    public synchronized int getIdleCount() { return m_idle.size(); }
    public synchronized int getActiveCount() { return m_workers.size() - m_idle.size(); }
    public synchronized long getCreatedCount() { return m_created; }
    public synchronized long getDestroyedCount() { return m_destroyed; }
    public synchronized long getAcquiredCount() { return m_acquired; }
    public synchronized long getWaitingCount() { return m_waiting; }
    public synchronized long getWaitedCount() { return m_waited; }
    public synchronized long getReleasedCount() { return m_released; }
    public synchronized long getCacheOverflowCount() { return m_cacheOverflows; }
    public synchronized long getCheckFailedCount() { return m_checkFailures; }
    public synchronized long getAcquireTimeoutCount() { return m_acquireTimeouts; }
    public synchronized long getCycleLimitCount() { return m_cycleLimits; }
    public synchronized long getLostTimeoutCount() { return m_lostTimeouts; }
    public synchronized long getIdleTimeoutCount() { return m_idleTimeouts; }
    public synchronized long getLifeTimeoutCount() { return m_lifeTimeouts; }
    public synchronized long getReservedCount() { return m_reserved; }
    /** How long the last reaper pass took, in milliseconds. */
    public synchronized long getReaperTime() { return m_reaperTime; }
}
