/*
 * Stand-in for the platform's logger, which is not in this project: a message key then its
 * arguments, at one level each, written through the owning channel.
 */
package com.hp.mw.common.util.logging;

public class Logger {

    private final LogChannel m_channel;

    Logger(LogChannel channel) {
        m_channel = channel;
    }

    public void critical(Object key, Object... args) {
        m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, String.valueOf(key), args);
    }

    public void error(Object key, Object... args) {
        m_channel.log(LogConstants.LOG_LEVEL_ERROR, String.valueOf(key), args);
    }

    public void warn(Object key, Object... args) {
        m_channel.log(LogConstants.LOG_LEVEL_WARNING, String.valueOf(key), args);
    }

    public void info(Object key, Object... args) {
        m_channel.log(LogConstants.LOG_LEVEL_INFO, String.valueOf(key), args);
    }

    public void debug(Object key, Object... args) {
        m_channel.log(LogConstants.LOG_LEVEL_DEBUG, String.valueOf(key), args);
    }
}
