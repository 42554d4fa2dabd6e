/*
 * Builds SessionInfo records by turning default sentinels into concrete values and handing them to
 * the abstract createSessionInfoRaw, which subclasses implement. The shorter createSessionInfo
 * overloads all funnel into the seven-argument one, passing TIME_DEFAULT for unspecified times and
 * WEIGHT_DEFAULT for weight. The configurable idle and lifetime defaults are read at call time, so
 * changing them affects only records created afterwards.
 */
package com.hp.mw.as.session;

public abstract class SessionInfoFactory
{
	public static final double WEIGHT_DEFAULT = 0.0;
	public static final long TIME_DEFAULT = 0;
	/**
	 * Setting the default lifetime to TIME_INFINITY gives new sessions a maxLife of -1 instead of
	 * an absolute end time.
	 */
	public static final long TIME_INFINITY = -1;
	public static final long ACCESS_TIME_CREATION = 0;
	public static final long ACCESS_TIME_UPDATE = -1;
	public static final long ACCESS_TIME_NONE = -2;

	public static final long DEFAULT_SESSION_MAXLIFE = 43200000; // 12 hours
	public static final long DEFAULT_SESSION_MAXIDLE = 54000000; // 15 hours
	public static final double DEFAULT_SESSION_WEIGHT = 1;

	private long m_defaultMaxLifetime = DEFAULT_SESSION_MAXLIFE;
	private long m_defaultMaxIdle = DEFAULT_SESSION_MAXIDLE;
	private double m_defaultWeight = DEFAULT_SESSION_WEIGHT;

	public long getDefaultMaxLifetime()
	{
		return m_defaultMaxLifetime;
	}

	public void setDefaultMaxLifetime(long defaultMaxLifetime)
	{
		m_defaultMaxLifetime = defaultMaxLifetime;
	}

	public long getDefaultMaxIdle()
	{
		return m_defaultMaxIdle;
	}

	public void setDefaultMaxIdle(long defaultMaxIdle)
	{
		m_defaultMaxIdle = defaultMaxIdle;
	}

	public double getDefaultWeight()
	{
		return m_defaultWeight;
	}

	public void setDefaultWeight(double defaultWeight)
	{
		m_defaultWeight = defaultWeight;
	}




	public final SessionInfo createSessionInfo(SessionOwner owner, String id, Object obj)
	{
		return createSessionInfo(owner, id, obj, TIME_DEFAULT, TIME_DEFAULT, TIME_DEFAULT, WEIGHT_DEFAULT);
	}

	public final SessionInfo createSessionInfo(SessionOwner owner, String id, Object value, long maxIdle)
	{
		return createSessionInfo(owner, id, value, TIME_DEFAULT, maxIdle, TIME_DEFAULT, WEIGHT_DEFAULT);
	}

	public final SessionInfo createSessionInfo(SessionOwner owner, String id, Object value, long maxIdle, long maxLife)
	{
		return createSessionInfo(owner, id, value, TIME_DEFAULT, maxIdle, maxLife, WEIGHT_DEFAULT);
	}


	public final SessionInfo createSessionInfo(SessionOwner owner, String id, Object value, long maxIdle, long maxLife, double weight)
	{
		return createSessionInfo(owner, id, value, TIME_DEFAULT, maxIdle, maxLife, weight);
	}


	public final SessionInfo createSessionInfo(SessionOwner owner, String id, Object value, long lastAccess, long maxIdle, long maxLife, double weight)
	{
		// Read once, so the filled-in last access time and the computed end of life use the same
		// instant.
		final long now = System.currentTimeMillis();
		if(id == null) throw new IllegalArgumentException("null.session.id");

		if(maxIdle == TIME_DEFAULT) maxIdle = m_defaultMaxIdle;
		if(lastAccess == TIME_DEFAULT) lastAccess = now;

		// maxLife becomes an absolute time rather than a duration: with now = 1000 and the 12-hour
		// default, it is 43201000. maxIdle, by contrast, stays a duration.
		if(maxLife == TIME_DEFAULT)
		{
			if(m_defaultMaxLifetime == TIME_INFINITY)
			{
				maxLife = TIME_INFINITY;
			}
			else
			{
				maxLife = now + m_defaultMaxLifetime;
			}
		}

		return createSessionInfoRaw(owner, id, value, lastAccess, maxIdle, maxLife, weight);
	}

	/**
	 * Receives resolved times, while weight is forwarded as given, so the 0.0 from the shorter
	 * overloads arrives unchanged.
	 */
	public abstract SessionInfo createSessionInfoRaw(SessionOwner owner, String id, Object obj, long lastAccess, long maxIdle, long maxLife, double weight);
}
