/*
 * Stand-in for the security framework's audit logger (com.hp.mw.security.auditing), which is not
 * in this project: audit records written to a log channel under the auditing class's name.
 */
package com.hp.mw.security.auditing;

import com.hp.mw.common.util.logging.LogChannel;

public class AuditLogger {

    private final LogChannel m_channel;

    private final String m_class;

    public AuditLogger(LogChannel channel, String cls) {
        m_channel = channel;
        m_class = cls;
    }

    public void log(int level, String key, Object... args) {
        Object[] line = new Object[args.length + 1];
        line[0] = key;
        System.arraycopy(args, 0, line, 1, args.length);
        m_channel.log(level, m_class, line);
    }
}
