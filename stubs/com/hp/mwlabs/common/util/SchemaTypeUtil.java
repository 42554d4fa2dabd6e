/*
 * Stand-in for the platform's XML Schema type helper, which is not in this project. Durations are
 * read and written by the JDK's javax.xml.datatype.
 */
package com.hp.mwlabs.common.util;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class SchemaTypeUtil {

    /** "PT30S" gives 30000; text that is no XML Schema duration throws IllegalArgumentException. */
    public static long durationToMillis(String duration) {
        return factory().newDuration(duration.trim()).getTimeInMillis(new Date(0));
    }

    public static String millisToDuration(long millis) {
        return factory().newDuration(millis).toString();
    }

    private static DatatypeFactory factory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
