/*
 * Connects the executor pool service to a stored configuration held under the
 * "executor-pool-service" element. Each setting has four methods: a live getter that asks the
 * running service, a setter, a stored-setting reader with a default, and a change check that uses
 * that same default. Every setter goes through setAttrReconfigAndStore, which writes the
 * attribute, reconfigures the service and persists it, all under the write lock. Timeouts are
 * stored as duration text or the word "unlimited", which reads back as -1. The monitor getters and
 * reap pass straight through to the service and take no lock.
 */
package com.hp.mwlabs.as.services.executor;

import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationManager;
import com.hp.mw.csf.ServiceException;
import com.hp.mwlabs.common.util.SchemaTypeUtil;
import com.hp.mwlabs.csf.ConfigurationSupport;

public class ExecutorPoolConfig extends ConfigurationSupport
{
	private static final String CLASS = ExecutorPoolConfig.class.getName();


	/**
	 * The pool service behind this configuration: live getters, monitors and reap read from it,
	 * and reconfigure is called on it after every attribute write.
	 */
	private ExecutorPoolService m_service;

	private static final String UNLIMITED = "UNLIMITED";
	private static final String DEFAULT = "DEFAULT";


	// Elements
	private static final String TAG_ROOT = "executor-pool-service";

	// Paths
	private static final String PATH_ROOT = "/" + TAG_ROOT;

	// Attributes
	private static final String ATTR_START_LIMIT          = "start-limit";
	/**
	 * Attribute names under PATH_ROOT. For each one, the Setting reader and the HasChanged check
	 * pass the same default, so a missing attribute is treated the same way by both.
	 */
	private static final String ATTR_MIN_LIMIT            = "minimum-limit";
	private static final String ATTR_CACHE_LIMIT          = "cache-limit";
	private static final String ATTR_MAX_LIMIT            = "maximum-limit";
	private static final String ATTR_CYCLE_LIMIT          = "cycle-limit";
	private static final String ATTR_LOST_TIMEOUT         = "lost-timeout";
	private static final String ATTR_IDLE_TIMEOUT         = "idle-timeout";
	private static final String ATTR_LIFE_TIMEOUT         = "life-timeout";
	private static final String ATTR_ACQUIRE_TIMEOUT      = "acquire-timeout";
	private static final String ATTR_IDLE_TIMEOUT_AT_MINIMUM = "idle-timeout-at-minimum";
	private static final String ATTR_LIFE_TIMEOUT_AT_MINIMUM = "life-timeout-at-minimum";
	private static final String ATTR_CYCLE_LIMIT_AT_MINIMUM  = "cycle-limit-at-minimum";
	private static final String ATTR_CHECK_ON_ACQUIRE     = "check-acquire";
	private static final String ATTR_CHECK_ON_RELEASE      = "check-release";
	private static final String ATTR_CHECK_ON_IDLE        = "check-idle";
	private static final String ATTR_THREAD_PRIORITY      = "thread-priority";
	private static final String ATTR_REAPER_ENABLED       = "reaper-enabled";
	private static final String ATTR_REAPER_ASYNC         = "reaper-async";
	private static final String ATTR_REAPER_FREQ          = "reaper-freq";


	public ExecutorPoolConfig( ExecutorPoolService service, ConfigurationManager cfgMgr, Configuration cfg )
		throws ConfigurationException
	{
		// The superclass is bound to TAG_ROOT, and PATH_ROOT ("/" plus that tag) is the path
		// passed by every accessor below.
		super( cfgMgr, cfg, TAG_ROOT );
		m_service = service;
	}


	/**
	 * Returns true if any of the nineteen per-attribute checks reports a change. The |= operator
	 * keeps evaluating every check after the first true result instead of stopping there.
	 */
	public boolean hasChanged()
	{
		boolean changed = false;

		try {
			lockForRead();

			changed |= startLimitHasChanged();
			changed |= minimumLimitHasChanged();
			changed |= cacheLimitHasChanged();
			changed |= maximumLimitHasChanged();
			changed |= cycleLimitHasChanged();
			changed |= idleTimeoutHasChanged();
			changed |= lostTimeoutHasChanged();
			changed |= lifeTimeoutHasChanged();
			changed |= acquireTimeoutHasChanged();
      changed |= idleTimeoutAtMinimumHasChanged();
	    changed |= lifeTimeoutAtMinimumHasChanged();
 	    changed |= cycleLimitAtMinimumHasChanged();
			changed |= checkOnAcquireHasChanged();
			changed |= checkOnReleaseHasChanged();
			changed |= checkOnIdleHasChanged();
			changed |= threadPriorityHasChanged();
			changed |= reaperEnabledHasChanged();
			changed |= reaperAsynchronousHasChanged();
			changed |= reaperFrequencyHasChanged();
		}
		finally {
			// Releases the read lock even when one of the checks throws.
			unlock();
		}
		
		return changed;
	}


	// start-limit
	
	public int getStartLimit()
	{
		// Returns the value the running service reports. This can differ from
		// getStartLimitSetting, which reads the stored attribute.
		return m_service.getStartLimit();
	}
	
	public void setStartLimit( int value )
	{
		// The int overload turns the value into decimal text and then follows the shared lock,
		// set, reconfigure, persist path.
		setAttrReconfigAndStore( PATH_ROOT, ATTR_START_LIMIT, value );
	}
	
	public int getStartLimitSetting()
	{
		// Returns 0 when the attribute is absent. startLimitHasChanged uses the same default.
		return getAttribute( PATH_ROOT, ATTR_START_LIMIT, 0 );
	}
	
	public boolean startLimitHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_START_LIMIT, 0 );
	}


	// minimum-limit
	
	public int getMinimumLimit()
	{
		return m_service.getMinimumLimit();
	}
	
	public void setMinimumLimit( int value )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_MIN_LIMIT, value );
	}
	
	public int getMinimumLimitSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_MIN_LIMIT, 0 );
	}
	
	public boolean minimumLimitHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_MIN_LIMIT, 0 );
	}


  // cache-limit
	
	public int getCacheLimit()
	{
		return m_service.getCacheLimit();
	}
	
	public void setCacheLimit( int value )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_CACHE_LIMIT, value );
	}
	
	public int getCacheLimitSetting()
	{
		// Unlike the start and minimum limits, an absent cache limit reads as -1.
		return getAttribute( PATH_ROOT, ATTR_CACHE_LIMIT, -1 );
	}
	
	public boolean cacheLimitHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_CACHE_LIMIT, -1 );
	}


	// maximum-limit
	
	public int getMaximumLimit()
	{
		return m_service.getMaximumLimit();
	}
	
	public void setMaximumLimit( int value )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_MAX_LIMIT, value );
	}
	
	public int getMaximumLimitSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_MAX_LIMIT, -1 );
	}
	
	public boolean maximumLimitHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_MAX_LIMIT, -1 );
	}


	// cycle-limit
	
	public int getCycleLimit()
	{
		return m_service.getCycleLimit();
	}
	
	public void setCycleLimit( int value )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_CYCLE_LIMIT, value );
	}
	
	public int getCycleLimitSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_CYCLE_LIMIT, -1 );
	}
	
	public boolean cycleLimitHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_CYCLE_LIMIT, -1 );
	}


	// lost-timeout
	
	public long getLostTimeout()
	{
		return m_service.getLostTimeout();
	}
	
	public void setLostTimeout( long timeout )
	{
		// Routed through setDuration so the value is stored as duration text rather than a raw
		// number.
		setDuration( PATH_ROOT, ATTR_LOST_TIMEOUT, timeout );
	}
	
	public long getLostTimeoutSetting()
	{
		// The default -1 is the same value that "unlimited" maps to, so an absent attribute and an
		// explicit "unlimited" both read as -1.
		return getDuration(  PATH_ROOT, ATTR_LOST_TIMEOUT, -1L );
	}
	
	public boolean lostTimeoutHasChanged()
	{
		// The change check gets the text "unlimited" as its default, which matches what
		// setDuration writes for -1, rather than the numeric -1 used by the reader.
		return hasChanged( PATH_ROOT, ATTR_LOST_TIMEOUT, "unlimited" );
	}


	// idle-timeout
	
	public long getIdleTimeout()
	{
		return m_service.getIdleTimeout();
	}
	
	public void setIdleTimeout( long timeout )
	{
		setDuration( PATH_ROOT, ATTR_IDLE_TIMEOUT, timeout );
	}
	
	public long getIdleTimeoutSetting()
	{
		return getDuration( PATH_ROOT, ATTR_IDLE_TIMEOUT, -1L );
	}
	
	public boolean idleTimeoutHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_IDLE_TIMEOUT, "unlimited" );
	}


	// life-timeout
	
	public long getLifeTimeout()
	{
		return m_service.getLifeTimeout();
	}
	
	public void setLifeTimeout( long timeout )
	{
		setDuration( PATH_ROOT, ATTR_LIFE_TIMEOUT, timeout );
	}
	
	public long getLifeTimeoutSetting()
	{
		return getDuration( PATH_ROOT, ATTR_LIFE_TIMEOUT, -1L );
	}
	
	public boolean lifeTimeoutHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_LIFE_TIMEOUT, "unlimited" );
	}


	// acquire-timeout
	
	public long getAcquireTimeout()
	{
		return m_service.getAcquireTimeout();
	}
	
	public void setAcquireTimeout( long timeout )
	{
		setDuration( PATH_ROOT, ATTR_ACQUIRE_TIMEOUT, timeout );
	}
	
	public long getAcquireTimeoutSetting()
	{
		return getDuration( PATH_ROOT, ATTR_ACQUIRE_TIMEOUT, -1L );
	}
	
	public boolean acquireTimeoutHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_ACQUIRE_TIMEOUT, "unlimited" );
	}


  // idle-timeout-at-minimum
  
  public boolean getIdleTimeoutAtMinimum()
  {
    return m_service.getIdleTimeoutAtMinimum();
  }
  
  public void setIdleTimeoutAtMinimum( boolean enabled )
  {
    // The boolean is converted with boolToStr before the shared write path runs.
    setAttrReconfigAndStore( PATH_ROOT, ATTR_IDLE_TIMEOUT_AT_MINIMUM, enabled );
  }
  
  public boolean getIdleTimeoutAtMinimumSetting()
  {
    // Defaults to false. The life-timeout and cycle-limit "at minimum" flags below default to
    // true.
    return getAttribute( PATH_ROOT, ATTR_IDLE_TIMEOUT_AT_MINIMUM, false );
  }
  
  public boolean idleTimeoutAtMinimumHasChanged()
  {
    return hasChanged( PATH_ROOT, ATTR_IDLE_TIMEOUT_AT_MINIMUM, false );
  }


  // life-timeout-at-minimum
  
  public boolean getLifeTimeoutAtMinimum()
  {
    return m_service.getLifeTimeoutAtMinimum();
  }
  
  public void setLifeTimeoutAtMinimum( boolean enabled )
  {
    setAttrReconfigAndStore( PATH_ROOT, ATTR_LIFE_TIMEOUT_AT_MINIMUM, enabled );
  }
  
  public boolean getLifeTimeoutAtMinimumSetting()
  {
    return getAttribute( PATH_ROOT, ATTR_LIFE_TIMEOUT_AT_MINIMUM, true );
  }
  
  public boolean lifeTimeoutAtMinimumHasChanged()
  {
    return hasChanged( PATH_ROOT, ATTR_LIFE_TIMEOUT_AT_MINIMUM, true );
  }


  // cycle-limit-at-minimum
  
  public boolean getCycleLimitAtMinimum()
  {
    return m_service.getCycleLimitAtMinimum();
  }
  
  public void setCycleLimitAtMinimum( boolean enabled )
  {
    setAttrReconfigAndStore( PATH_ROOT, ATTR_CYCLE_LIMIT_AT_MINIMUM, enabled );
  }
  
  public boolean getCycleLimitAtMinimumSetting()
  {
    return getAttribute( PATH_ROOT, ATTR_CYCLE_LIMIT_AT_MINIMUM, true );
  }
  
  public boolean cycleLimitAtMinimumHasChanged()
  {
    return hasChanged( PATH_ROOT, ATTR_CYCLE_LIMIT_AT_MINIMUM, true );
  }


	// check-acquire
	
	public boolean getCheckOnAcquire()
	{
		return m_service.getCheckOnAcquire();
	}
	
	public void setCheckOnAcquire( boolean enabled )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_CHECK_ON_ACQUIRE, enabled );
	}
	
	public boolean getCheckOnAcquireSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_CHECK_ON_ACQUIRE, false );
	}
	
	public boolean checkOnAcquireHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_CHECK_ON_ACQUIRE, false );
	}


	// check-release
	
	public boolean getCheckOnRelease()
	{
		return m_service.getCheckOnRelease();
	}
	
	public void setCheckOnRelease( boolean enabled )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_CHECK_ON_RELEASE, enabled );
	}
	
	public boolean getCheckOnReleaseSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_CHECK_ON_RELEASE, false );
	}
	
	public boolean checkOnReleaseHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_CHECK_ON_RELEASE, false );
	}


	// check-idle
	
	public boolean getCheckOnIdle()
	{
		return m_service.getCheckOnIdle();
	}
	
	public void setCheckOnIdle( boolean enabled )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_CHECK_ON_IDLE, enabled );
	}
	
	public boolean getCheckOnIdleSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_CHECK_ON_IDLE, true );
	}
	
	public boolean checkOnIdleHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_CHECK_ON_IDLE, true );
	}


	// thread-priority
	
	public int getThreadPriority()
	{
		return m_service.getThreadPriority();
	}
	
	public void setThreadPriority( int priority )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_THREAD_PRIORITY, priority );
	}
	
	public int getThreadPrioritySetting()
	{
		// An absent priority reads as 5, which is the same as Thread.NORM_PRIORITY.
		return getAttribute( PATH_ROOT, ATTR_THREAD_PRIORITY, 5 );
	}
	
	public boolean threadPriorityHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_THREAD_PRIORITY, 5 );
	}

	
	// reaper-enabled

	public boolean getReaperEnabled()
	{
		return m_service.getReaperEnabled();
	}

	public void setReaperEnabled( boolean enabled )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_REAPER_ENABLED, enabled );
	}

	public boolean getReaperEnabledSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_REAPER_ENABLED, true );
	}

	public boolean reaperEnabledHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_REAPER_ENABLED, true );
	}


	// reaper-async

	public boolean getReaperAsynchronous()
	{
		return m_service.getReaperAsynchronous();
	}

	public void setReaperAsynchronous( boolean enabled )
	{
		setAttrReconfigAndStore( PATH_ROOT, ATTR_REAPER_ASYNC, enabled );
	}

	public boolean getReaperAsynchronousSetting()
	{
		return getAttribute( PATH_ROOT, ATTR_REAPER_ASYNC, true );
	}

	public boolean reaperAsynchronousHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_REAPER_ASYNC, true );
	}


	// reaper-freq

	public int getReaperFrequency()
	{
		return m_service.getReaperFrequency();
	}

	public void setReaperFrequency( int freq )
	{
		// Stored as a plain integer through the int overload, not as duration text like the
		// timeouts.
		setAttrReconfigAndStore( PATH_ROOT, ATTR_REAPER_FREQ, freq );
	}

	public int getReaperFrequencySetting()
	{
		// Returns 180000 when the attribute is absent. reaperFrequencyHasChanged uses the same
		// number.
		return getAttribute( PATH_ROOT, ATTR_REAPER_FREQ, 180000 );
	}

	public boolean reaperFrequencyHasChanged()
	{
		return hasChanged( PATH_ROOT, ATTR_REAPER_FREQ, 180000 );
	}

	
	// monitors

	public int getPooledCount()
	{
		// Monitor values come straight from the service and are never stored in the configuration.
		// No lock is taken here.
		return m_service.getPooledCount();
	}

	public int getIdleCount()
	{
		return m_service.getIdleCount();
	}

	public int getActiveCount()
	{
		return m_service.getActiveCount();
	}

	public long getCreatedCount()
	{
		return m_service.getCreatedCount();
	}

	public long getDestroyedCount()
	{
		return m_service.getDestroyedCount();
	}

	public long getAcquiredCount()
	{
		return m_service.getAcquiredCount();
	}

	public long getWaitingCount()
	{
		return m_service.getWaitingCount();
	}

	public long getWaitedCount()
	{
		return m_service.getWaitedCount();
	}

	public long getReleasedCount()
	{
		return m_service.getReleasedCount();
	}

	public long getCacheOverflowCount()
	{
		return m_service.getCacheOverflowCount();
	}

	public long getCheckFailedCount()
	{
		return m_service.getCheckFailedCount();
	}

	public long getAcquireTimeoutCount()
	{
		return m_service.getAcquireTimeoutCount();
	}

	public long getCycleLimitCount()
	{
		return m_service.getCycleLimitCount();
	}

	public long getLostTimeoutCount()
	{
		return m_service.getLostTimeoutCount();
	}

	public long getIdleTimeoutCount()
	{
		return m_service.getIdleTimeoutCount();
	}

	public long getLifeTimeoutCount()
	{
		return m_service.getLifeTimeoutCount();
	}

	public long getReservedCount()
	{
		return m_service.getReservedCount();
	}

	public long getReaperTime()
	{
		return m_service.getReaperTime();
	}

  public void reap()
  {
     // Passes the request to the service and leaves the configuration unchanged.
     m_service.reap();
  }

	
	// utils
	
	public long getDuration( String path, String name, long defaultValue )
	{
		// Passing null as the default lets the method tell an absent attribute apart from a stored
		// one. For example, a missing attribute leaves tmp null, and the caller's default is
		// returned.
		String tmp = getAttribute( path, name, null );
		long duration = defaultValue;

		if ( tmp != null ) {
			// The comparison is exact and case-sensitive. Only the lowercase text "unlimited"
			// becomes -1.
			if ( tmp.equals( "unlimited" ) ) {
				duration = -1L;
			}
			else {
				try {
					// Any other text is parsed by SchemaTypeUtil into milliseconds.
					duration = SchemaTypeUtil.durationToMillis( tmp );
				}
				catch (IllegalArgumentException e) {
					// When parsing fails, the stack trace is printed and the method returns
					// defaultValue.
					e.printStackTrace();
				}
			}
		}
		
		return duration;
	}


	public void setDuration( String path, String name, long timeout )
	{
		String value;

		// Only exactly -1 becomes "unlimited". For example, setDuration(path, name, -1) stores
		// "unlimited", and getDuration then returns -1. Any other value, including other
		// negatives, is passed to millisToDuration.
		if ( timeout == -1 ) {
			value = "unlimited";
		}
		else {
			value = SchemaTypeUtil.millisToDuration( timeout );
		}

		// Uses the String overload, so duration writes also reconfigure the service and persist
		// the change.
		setAttrReconfigAndStore( path,  name, value );
	}

			
	public void setAttrReconfigAndStore( String path, String name, boolean value )
	{
		setAttrReconfigAndStore( path, name, boolToStr(value) );
	}

			
	public void setAttrReconfigAndStore( String path, String name, int value )
	{
		// Writes the decimal text of the value, for example 5 becomes "5".
		setAttrReconfigAndStore( path, name, Integer.toString(value) );
	}

			
	public void setAttrReconfigAndStore( String path, String name, long timeout )
	{
		// Writes the raw decimal number. This is not duration text, so it differs from
		// setDuration.
		setAttrReconfigAndStore( path, name, Long.toString(timeout) );
	}

			
	/**
	 * Holds the write lock for the whole sequence. update is called before the attribute is set,
	 * and the service is reconfigured before persist. If setAttribute or reconfigure throws,
	 * persist is never reached.
	 */
	public void setAttrReconfigAndStore( String path, String name, String value )
	{
		try {
			lockForWrite();
			update();

			setAttribute( path, name, value );

			m_service.reconfigure();

			persist();
		}
		catch (ServiceException e) {
			// Failures, including Errors caught below as Throwable, are printed and passed on to
			// the setter's caller.
			e.printStackTrace();
			// Wrapping the checked ServiceException in IllegalStateException lets every setter
			// avoid declaring a checked exception.
			throw new IllegalStateException(e.toString(), e);
		}
		catch (Throwable t) { 
			t.printStackTrace();
			// Catches everything else, including runtime exceptions from persist and Errors, and
			// wraps it the same way.
			throw new IllegalStateException(t.toString(), t);
		}
		finally {
			// Releases the write lock on both the success path and every failure path.
			unlock();
		}
	}

}
