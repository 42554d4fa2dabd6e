package com.hp.mwlabs.as.services.listeners.http;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Provides HTTP protocol utilities for web listening.
 */
public class HttpUtil
{
    /** Current HTTP date. */
    private static String           httpDate        = "";

    private static StringBuffer m_httpTime      = new StringBuffer();

    /**
     * A zero offset gives GMT, the zone HTTP dates are expressed in.
     */
    private static final SimpleTimeZone m_gmt         = new SimpleTimeZone(0, "GMT");

    private static final SimpleDateFormat m_dateFormat  = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
    																				Locale.US);

    private static Date             m_date          = new Date();

    private static long             m_currentTime   = System.currentTimeMillis();

    private static long             m_currentSecond = System.currentTimeMillis();

    /**
     * Formatting once at class load means getHttpDate never returns the initial empty string.
     */
    static
    {
        m_dateFormat.setTimeZone(m_gmt);
        setHttpDate();
    }

    /**
     * Initializes an <code>HttpUtil</code> object.
     */
    public HttpUtil()
    {
        m_dateFormat.setTimeZone(m_gmt);
        setHttpDate();
    }

    /**
     * Formats the cached time as the current GMT HTTP date.
     */
    private static synchronized void setHttpDate()
    {
        // This formats m_currentSecond, the time of the last refresh, not the current time. The
        // shared Date and SimpleDateFormat are used by one thread at a time.
        m_date.setTime(m_currentSecond);
        httpDate = m_dateFormat.format(m_date, (new StringBuffer()),
                                       new FieldPosition(0)).toString();
    }

    /**
     * Returns the current date and time in HTTP format, refreshed
     * at most once per second.
     *
     * @return current date/time
     */
    public static String getHttpDate()
    {
        m_currentTime = System.currentTimeMillis();
        // The cached string is reused unless more than 1000 ms have passed. A call 1000 ms later
        // keeps it, and one 1500 ms later refreshes it.
        if ((m_currentTime - m_currentSecond) > 1000) // is it more than a second?
        {
            m_currentSecond = m_currentTime;
            setHttpDate();
        }

        return httpDate;
    }
}
