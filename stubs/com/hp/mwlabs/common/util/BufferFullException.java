/*
 * Stand-in for the platform's BufferFullException (com.hp.mwlabs.common.util), which is not in
 * this project: a RingBuffer at its maximum size refused an element.
 */
package com.hp.mwlabs.common.util;

public class BufferFullException extends Exception {

    public BufferFullException(String message) {
        super(message);
    }
}
