package com.hp.mwlabs.as.services.mapper;

import com.hp.mw.as.ContainerException;
import com.hp.mw.as.Mapper;
import com.hp.mw.as.RequestContext;
import com.hp.mw.as.ResponseContext;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Destroyable;
import com.hp.mw.csf.Initializable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import javax.management.ObjectName;

/**
 * Service wrapper that creates a MapperBean at initialization, registers itself and the bean as
 * MBeans, and delegates processRequest to the bean.
 */
public class MapperService implements Service, Initializable, Destroyable, Mapper
{
    public static final String CLASS = MapperService.class.getName();

    /**
     * Reference to ServiceContext
     */
    private ServiceContext m_context = null;

    /**
     * Reference to LogChannel
     */
    private LogChannel m_channel = null;

    /**
     * JavaBean implementing mapper functionality
     */
    private MapperBean m_mapper = null;

    /**
     * Constructor
     */
    public MapperService() {
        super();
    }

    /**
     * Sets the reference to the ServiceContext
     */
    public void setServiceContext(ServiceContext context) {
        m_context = context;
    }

    /**
     * Initializes the service
     */
     public void initializeService() throws ServiceException
     {
        // Obtain reference to log channel
        m_channel = m_context.getLogChannel();

        // Failures past this point are logged as warnings, never thrown. The service can therefore
        // start without its MBeans. If getRegistry fails, the bean is left without a registry, and
        // processRequest then fails with code 102.
        try {
            // Create mapper JavaBean
            m_mapper = new MapperBean();

            // Provide registry access to mapper
            m_mapper.setRegistry(m_context.getRegistry());

            // Register this MBean with MBean agent
            try {
                // Each registration has its own try so that one failing does not skip the other.
                ExtendedModelMBean mbean = new ExtendedModelMBean(this);
                // The domain is the embeddor name and the key is "name". The bean's name adds
                // ".mapper-bean", so a full name "svc" gives name=svc and name=svc.mapper-bean.
                ObjectName mbeanName = new ObjectName(m_context.getKernel().getEmbeddorName(), "name", m_context.getFullName());
                m_context.getAgent().registerMBean(mbean, mbeanName);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 102);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            // Register MapperBean with MBean agent
            try {
                ExtendedModelMBean mbean = new ExtendedModelMBean(m_mapper);
                ObjectName mbeanName = new ObjectName(m_context.getKernel().getEmbeddorName(), "name", m_context.getFullName() + ".mapper-bean");
                m_context.getAgent().registerMBean(mbean, mbeanName);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 103);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }
    }

    /**
     * Destroys the application component
     */
    public void destroyService() throws ServiceException
    {
        // If initializeService never ran, m_mapper is null here. The outer catch then logs 401 and
        // both unregistrations are skipped.
        try {
            // Cleanup bean before nulling
            m_mapper.setRegistry(null);

            // Unregister this MBean with MBean agent
            try {
                // The names must be built exactly as in initializeService, or unregisterMBean will
                // not find the beans.
                ObjectName mbeanName = new ObjectName(m_context.getKernel().getEmbeddorName(), "name", m_context.getFullName());
                m_context.getAgent().unregisterMBean(mbeanName);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 402);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            // Unregister MapperBean with MBean agent
            try {
                ObjectName mbeanName = new ObjectName(m_context.getKernel().getEmbeddorName(), "name", m_context.getFullName() + ".mapper-bean");
                m_context.getAgent().unregisterMBean(mbeanName);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 403);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            // Drop reference to mapper bean
            m_mapper = null;
        }
        catch (Throwable t) {
            // Whatever fails, the log channel and context references below are still dropped.
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 401);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }

        // Drop log channel reference
        m_channel = null;

        // Drop context reference
        m_context = null;
    }

    /**
     * Sends the request to the appropriate application and calls the
     * applications processRequest() method which returns true if accepted,
     * false if rejected and throws an exception if an error occurs
     */
    public boolean processRequest(RequestContext requestContext, ResponseContext responseContext) throws ContainerException
    {
        // Delegate to mapper object for processing
        return m_mapper.processRequest(requestContext, responseContext);
    }

    /**
     * Determines whether object can be deployed into container service
     */
    public boolean canDeploy(Object object)
    {
        // Mapper does not allow deployment
        return false;
    }

    /**
     * Deploys application into container
     */
    public void deploy(Object object) throws ContainerException
    {
        // Mapper does not allow deployment
    }

    /**
     * Returns the String representation of this object
     */
    public String toString() {
        return getClass().getName();
    }
}
