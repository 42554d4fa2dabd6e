package com.hp.mwlabs.as.services.listeners;

import java.util.EventListener;

/**
 * Listener notified when a message is received.
 */
public interface MessageReceivedListener extends EventListener {

    /**
     * Generic notification that a new message (incoming request) has been
     * received.
     */
    public void messageReceived();

}
