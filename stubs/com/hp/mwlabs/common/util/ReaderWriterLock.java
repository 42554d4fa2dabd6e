/*
 * Stand-in for the platform's keyed reader/writer lock, which is not in this project. Each key
 * has its own lock; mode -1 asks for writing, 1 for reading; a thread may take a lock again that
 * it holds already. A timeout below zero waits for as long as it takes.
 */
package com.hp.mwlabs.common.util;

import java.util.HashMap;
import java.util.Map;

public class ReaderWriterLock {

    private static class State {
        Thread writer;
        int writes;
        final Map readers = new HashMap(); // Thread -> Integer count
    }

    private final Map m_states = new HashMap();

    public boolean acquire(Object key, int mode) {
        return acquire(key, mode, -1L);
    }

    public synchronized boolean acquire(Object key, int mode, long timeout) {
        Thread me = Thread.currentThread();
        long deadline = System.currentTimeMillis() + timeout;
        State state;
        while (!free(state = stateOf(key), me, mode)) {
            long wait = timeout < 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeout >= 0 && wait <= 0) {
                return false;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        if (mode < 0) {
            state.writer = me;
            state.writes++;
        } else {
            Integer held = (Integer) state.readers.get(me);
            state.readers.put(me, Integer.valueOf(held == null ? 1 : held.intValue() + 1));
        }
        return true;
    }

    private State stateOf(Object key) {
        State state = (State) m_states.get(key);
        if (state == null) {
            state = new State();
            m_states.put(key, state);
        }
        return state;
    }

    private static boolean free(State state, Thread me, int mode) {
        if (state.writer != null && state.writer != me) {
            return false;
        }
        return mode > 0 || state.readers.isEmpty() || (state.readers.size() == 1 && state.readers.containsKey(me));
    }

    /** Gives up one hold of the calling thread on the key: its write first, else a read. */
    public synchronized void release(Object key) {
        Thread me = Thread.currentThread();
        State state = (State) m_states.get(key);
        if (state == null) {
            return;
        }
        if (state.writer == me) {
            if (--state.writes == 0) {
                state.writer = null;
            }
        } else {
            Integer held = (Integer) state.readers.get(me);
            if (held == null) {
                return;
            } else if (held.intValue() > 1) {
                state.readers.put(me, Integer.valueOf(held.intValue() - 1));
            } else {
                state.readers.remove(me);
            }
        }
        if (state.writer == null && state.readers.isEmpty()) {
            m_states.remove(key);
        }
        notifyAll();
    }
}
