/*
 * Stand-in for the platform's log channel factory, which is not in this project. Channels are
 * kept by name and may be asked for before any service context exists.
 */
package com.hp.mw.common.util.logging;

import java.util.HashMap;
import java.util.Map;

public class LogChannelFactory {

    private static final Map CHANNELS = new HashMap();

    public static LogChannel getChannel() {
        return getChannel("as");
    }

    public static synchronized LogChannel getChannel(String name) {
        LogChannel channel = (LogChannel) CHANNELS.get(name);
        if (channel == null) {
            channel = new LogChannel(name);
            CHANNELS.put(name, channel);
        }
        return channel;
    }
}
