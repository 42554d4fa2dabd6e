/*
 * Stand-in for the platform's logging constants (com.hp.mw.common.util.logging), which are not in
 * this project: the levels the services log at, most severe first.
 */
package com.hp.mw.common.util.logging;

public interface LogConstants {
    int LOG_LEVEL_CRITICAL = 0;
    int LOG_LEVEL_ERROR = 1;
    int LOG_LEVEL_WARNING = 2;
    int LOG_LEVEL_INFO = 3;
    int LOG_LEVEL_DEBUG = 4;
}
