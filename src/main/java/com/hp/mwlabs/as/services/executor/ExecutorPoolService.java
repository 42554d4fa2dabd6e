/*
 * Runs the inherited executor pool as a kernel service and publishes it and its entries through
 * JMX. setServiceContext must come first, since every later method uses the stored context.
 * initializeService builds an ExecutorPoolConfig from a cloned configuration, pushes its changed
 * settings into the pool through reconfigure, and registers a pool MBean. startService and
 * stopService delegate to the pool and wrap ObjectPoolException in ServiceException. As its own
 * pool listener, the service registers or unregisters one MBean per pool entry, and destroyService
 * removes the pool MBean under the name built during initialization.
 */
package com.hp.mwlabs.as.services.executor;

import com.hp.mw.common.util.Executor;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.common.util.ExecutorPool;
import com.hp.mwlabs.common.util.objectpool.ObjectDescription;
import com.hp.mwlabs.common.util.objectpool.ObjectPool;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolEvent;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolException;
import com.hp.mwlabs.common.util.objectpool.ObjectPoolListener;

import java.net.URL;
import java.util.Hashtable;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Kernel service for using CommonServices thread pool service.
 */
public class ExecutorPoolService
    extends ExecutorPool
    implements Executor, Service, Animatable, Reconfigurable, ObjectPoolListener {
  /**
   * Fully qualified name of this class.
   */
  public static final String CLASS = ExecutorPoolService.class.getName();
  /**
   * Receives the warnings for MBean registration failures and failed reconfiguration.
   */
  private LogChannel m_channel = LogChannelFactory.getChannel();
  /**
   * Metadata for the per-entry MBeans created in handleObjectPoolEvent.
   */
  protected static final String ENTRY_META_DATA_URL =
      "classpath:///com/hp/mwlabs/as/services/executor/ExecutorPoolEntry.mbean";
  /**
   * Set by setServiceContext and dereferenced by every lifecycle method and event handler, so it
   * must be set before any of them runs.
   */
  private ServiceContext m_context;
  /**
   * Created in initializeService; reconfigureService and reconfigure dereference it, so they need
   * initialization to have happened first.
   */
  private ExecutorPoolConfig m_config;
  /**
   * A construction method for an ExecutorPoolService service.
   */
  public ExecutorPoolService() {
    super();
    // The service listens to its own pool, so the entry events it produces reach
    // handleObjectPoolEvent below.
    addObjectPoolListener(this);
  }
  /**
   * Sets the context of the Kernel service in which this "Animatable" is running within.
   */
  public void  setServiceContext(ServiceContext context) {
    m_context = context;
  }
  /**
   * This method is called immediately after the service is instantiated and the context set.
   * It is used to initialize the service.
   */
  public void initializeService() throws ServiceException {
    // The pool takes the service's name from the context before the configuration is built.
    setName(m_context.getName());
    // Working on a clone means later configuration changes reach the pool only when
    // reconfigureService merges a fresh clone.
    m_config = new ExecutorPoolConfig(this, m_context.getConfigurationManager(), m_context.cloneConfiguration());
    // Applies the configured limits and timeouts before startService starts the pool.
    reconfigure();
    ObjectName mbeanObjName = null;
    try {
      // Register MBean for pool -- as.executor
      Hashtable attrs = new Hashtable();
      attrs.put("name",m_context.getFullName());
      attrs.put("type","as.executor");
      // The domain is the kernel's embeddor name, with name set to the service's full name and
      // type set to as.executor; destroyService rebuilds this same name to unregister.
      mbeanObjName =  new ObjectName(m_context.getKernel().getEmbeddorName(),attrs);
      // The MBean wraps the configuration object rather than the pool, so management access goes
      // through ExecutorPoolConfig.
      ExtendedModelMBean mbean = new ExtendedModelMBean(m_config);
      m_context.getAgent().registerMBean(mbean, mbeanObjName);
    }
    catch (JMException e) {
      // Failure is only logged and initialization still succeeds; mbeanObjName is null here if
      // building the ObjectName itself threw.
      m_channel.warn(CLASS, "MSG_FAILED_MBEAN_REG", mbeanObjName, m_context.getFullName()); 
    }
  } 
  /**
   * This method is called to start the service.
   */
  public void startService() throws ServiceException {
    try {
      start();
    } catch (ObjectPoolException e) {
      throw new ServiceException(CLASS, "MSG_FAILED_START", e);
    }
  }

  /**
   * This method is called to reconfigure the service.
   */
  public void reconfigureService() throws ServiceException {
    try {
      Configuration newConfiguration  = m_context.cloneConfiguration();
      // The fresh clone is merged into the existing config, and reconfigure then pushes only what
      // the config reports as changed.
      m_config.update(newConfiguration);
      reconfigure();
    } catch (ServiceException e) {
      // The failure is logged rather than rethrown, so the kernel sees reconfiguration as
      // completed.
      m_channel.warn(CLASS, "MSG_FAILED_RECONFIG", m_context.getFullName());
      m_channel.log(LogConstants.LOG_LEVEL_WARNING, e);
    }
  }

  /**
   * Copies each setting the config reports as changed into the matching pool setter, in the fixed
   * order written here, and leaves unchanged settings untouched.
   */
  public void reconfigure() {
    if (m_config.hasChanged()) {
      // Maximum
      if (m_config.maximumLimitHasChanged())
        setMaximumLimit(m_config.getMaximumLimitSetting());
      // Cache
      if (m_config.cacheLimitHasChanged())
        setCacheLimit(m_config.getCacheLimitSetting());
      // Minimum
      if (m_config.minimumLimitHasChanged())
        setMinimumLimit(m_config.getMinimumLimitSetting());
      // Start
      if (m_config.startLimitHasChanged())
        setStartLimit(m_config.getStartLimitSetting());
      // Cycle
      if (m_config.cycleLimitHasChanged())
        setCycleLimit(m_config.getCycleLimitSetting());
      // IdleTimeout
      if (m_config.idleTimeoutHasChanged())
        setIdleTimeout(m_config.getIdleTimeoutSetting());
      // LostTimeout
      if (m_config.lostTimeoutHasChanged())
        setLostTimeout(m_config.getLostTimeoutSetting());
      // LifeTimeout
      if (m_config.lifeTimeoutHasChanged())
        setLifeTimeout(m_config.getLifeTimeoutSetting());
      // AcquireTimeout
      if (m_config.acquireTimeoutHasChanged())
        setAcquireTimeout(m_config.getAcquireTimeoutSetting());
      // IdleTimeoutAtMinimum
      if (m_config.idleTimeoutAtMinimumHasChanged())
        setIdleTimeoutAtMinimum(m_config.getIdleTimeoutAtMinimumSetting());
      // LifeTimeoutAtMinimum
      if (m_config.lifeTimeoutAtMinimumHasChanged())
        setLifeTimeoutAtMinimum(m_config.getLifeTimeoutAtMinimumSetting());
      // CycleLimitAtMinimum
      if (m_config.cycleLimitAtMinimumHasChanged())
        setCycleLimitAtMinimum(m_config.getCycleLimitAtMinimumSetting());
      // CheckOnAcquire
      if (m_config.checkOnAcquireHasChanged())
        setCheckOnAcquire(m_config.getCheckOnAcquireSetting());
      // CheckOnRelease
      if (m_config.checkOnReleaseHasChanged())
        setCheckOnRelease(m_config.getCheckOnReleaseSetting());
      // CheckOnIdle
      if (m_config.checkOnIdleHasChanged())
        setCheckOnIdle(m_config.getCheckOnIdleSetting());
      // ThreadPriority
      if (m_config.threadPriorityHasChanged())
        setThreadPriority(m_config.getThreadPrioritySetting());
      // ReaperEnabled
      if (m_config.reaperEnabledHasChanged())
        setReaperEnabled(m_config.getReaperEnabledSetting());
      // ReaperAsynchronous
      if (m_config.reaperAsynchronousHasChanged())
        setReaperAsynchronous(m_config.getReaperAsynchronousSetting());
      // ReaperFrequency
      if (m_config.reaperFrequencyHasChanged())
        setReaperFrequency(m_config.getReaperFrequencySetting());
    }
  }

  /**
   * This method is called to stop the service
   */
  public void stopService() throws ServiceException {
    try {
      stop();
    } catch (ObjectPoolException e) {
      throw new ServiceException(CLASS, "MSG_FAILED_STOP", e);
    }
  }
  /**
   *  This method is called to destroy the service during a shutdown.
   */
  public void destroyService() {
    // Kept outside the try so the warning can include the name, which stays null if its
    // construction fails.
    ObjectName mbeanObjName = null;
    try {
      // Unregister MBean for pool -- as.executor
      Hashtable attrs = new Hashtable();
      attrs.put("name",m_context.getFullName());
      attrs.put("type","as.executor");
      mbeanObjName =  new ObjectName(m_context.getKernel().getEmbeddorName(),attrs);
      m_context.getAgent().unregisterMBean(mbeanObjName);
    }
    catch (JMException e) {
      m_channel.warn(CLASS, "MSG_FAILED_MBEAN_DEREG", mbeanObjName, m_context.getFullName()); 
    }
  }

  // Pool Events  
  public void handleObjectPoolEvent(ObjectPoolEvent event) {
    // Every exception is caught here, so a failed MBean operation or URL never propagates back
    // into the pool that fired the event.
    try {

      ObjectDescription object = event.getEntry();
      ObjectPool pool = event.getPool();

      ObjectName mbeanObjName;
      Hashtable attrs;
      ExtendedModelMBean mBean;
      switch(event.getType()) {
        case 300: // entry added: register its MBean
          attrs = new Hashtable();
          // The entry name is the service's full name, a dot, and the entry's name; for example,
          // service name svc and entry name t1 give svc.t1.
          attrs.put("name",m_context.getFullName() + "." + object.getName());
          attrs.put("type","as.executor.thread");
          mbeanObjName =  new ObjectName(m_context.getKernel().getEmbeddorName(),attrs);
          // The entry MBean wraps the pool's ObjectDescription, described by the metadata
          // resource.
          mBean = new ExtendedModelMBean(object, new URL(ENTRY_META_DATA_URL));
          m_context.getAgent().registerMBean(mBean, mbeanObjName);
          break;
        case 700: // entry removed: unregister its MBean
          attrs = new Hashtable();
          attrs.put("name",m_context.getFullName() + "." + object.getName());
          attrs.put("type","as.executor.thread");
          mbeanObjName =  new ObjectName(m_context.getKernel().getEmbeddorName(),attrs);
          // A missing entry MBean is only warned about here; any other exception falls through to
          // the outer catch.
          try {
            m_context.getAgent().unregisterMBean(mbeanObjName);
          }
          catch(InstanceNotFoundException ex) {
            m_channel.warn(CLASS, "MSG_FAILED_MBEAN_DEREG", mbeanObjName, m_context.getFullName()); 
          }
          break;
        // Event types other than these two are ignored.
        default:
          break;
      }
    } catch (Exception ex) { 
      ex.printStackTrace(); 
    }
  }

}
