/*
 * Stand-in for the platform's RingBuffer (com.hp.mwlabs.common.util), which is not in this
 * project: a first-in first-out buffer that grows up to a maximum size. Callers synchronize on it.
 */
package com.hp.mwlabs.common.util;

import java.util.ArrayDeque;

public class RingBuffer {

    private final ArrayDeque<Object> m_elements;

    private final int m_maximumSize;

    public RingBuffer(int initialSize, int growBy, int maximumSize) {
        m_elements = new ArrayDeque<Object>(initialSize);
        m_maximumSize = maximumSize;
    }

    public boolean isEmpty() {
        return m_elements.isEmpty();
    }

    public void enqueue(Object element) throws BufferFullException {
        if (m_elements.size() >= m_maximumSize) {
            throw new BufferFullException("buffer full at " + m_maximumSize);
        }
        m_elements.addLast(element);
    }

    public Object dequeue() {
        return m_elements.pollFirst();
    }
}
