/*
 * Stand-in for the platform's thread context manager (com.hp.mw.common.lang), which is not in
 * this project: properties that belong to the current thread.
 */
package com.hp.mw.common.lang;

import java.util.HashMap;
import java.util.Map;

public class ThreadContextManager {

    private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

    public static void setContextProperty(String name, Object value) {
        PROPERTIES.get().put(name, value);
    }
}
