/*
 * Stand-in for the platform's log channel, which is not in this project. It prints the level,
 * the class or message key and the arguments on standard error; message bundles are not part of
 * the project, so keys are printed as they are.
 */
package com.hp.mw.common.util.logging;

public class LogChannel {

    private static final String[] LEVELS = {"CRITICAL", "ERROR", "WARNING", "INFO", "DEBUG"};

    /** The most detailed level printed, from the system property as.log.level (default INFO). */
    private static final int THRESHOLD = Integer.getInteger("as.log.level", LogConstants.LOG_LEVEL_INFO).intValue();

    private final String m_name;

    private final Logger m_logger = new Logger(this);

    LogChannel(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public Logger getLogger() {
        return m_logger;
    }

    /** The channel's logger; the class name adds nothing here. */
    public Logger getLogger(String cls) {
        return m_logger;
    }

    public void log(int level, Object message) {
        if (level > THRESHOLD) {
            return;
        }
        synchronized (System.err) {
            System.err.println("[" + LEVELS[level] + "] " + m_name + ": " + message);
            if (message instanceof Throwable) {
                ((Throwable) message).printStackTrace();
            }
        }
    }

    public void log(int level, String cls, Object... args) {
        StringBuilder line = new StringBuilder(cls);
        Throwable cause = null;
        for (Object arg : args) {
            line.append(' ').append(arg);
            if (arg instanceof Throwable) {
                cause = (Throwable) arg;
            }
        }
        log(level, line.toString());
        if (cause != null && level <= THRESHOLD && THRESHOLD >= LogConstants.LOG_LEVEL_DEBUG) {
            cause.printStackTrace();
        }
    }

    public void warn(String cls, Object... args) {
        log(LogConstants.LOG_LEVEL_WARNING, cls, args);
    }

    public void error(String cls, Object... args) {
        log(LogConstants.LOG_LEVEL_ERROR, cls, args);
    }
}
