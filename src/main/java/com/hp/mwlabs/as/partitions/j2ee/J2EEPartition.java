package com.hp.mwlabs.as.partitions.j2ee;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mwlabs.as.partitions.j2ee.deployment.DeploymentTarget;
import com.hp.mwlabs.as.services.J2EEServiceTypes;
import com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManager;

/**
 * The J2EE partition service. It owns the J2EEPartitionManager, hands it the deployment targets
 * of the container services and the application class loader manager, and passes it its
 * configuration document (root j2ee-partition-service) when it starts and when it is
 * reconfigured.
 */
public class J2EEPartition implements Service, Animatable, Reconfigurable {

    public static final String CLASS = J2EEPartition.class.getName();

    /**
     * The container services whose deployment targets the manager uses, by service name.
     */
    private static final String[] CONTAINERS = {J2EEServiceTypes.CONNECTOR, J2EEServiceTypes.EJB, J2EEServiceTypes.SERVLET};

    private ServiceContext m_context;

    private LogChannel m_channel;

    private J2EEPartitionManager m_manager;

    public void setServiceContext(ServiceContext context) {
        m_context = context;
    }

    /**
     * A container or class loader manager the kernel does not hold is logged and left out.
     */
    public void initializeService() throws ServiceException {
        m_channel = m_context.getLogChannel();
        DeploymentTargetRepository repository = new DeploymentTargetRepository();
        for (int i = 0; i < CONTAINERS.length; i++) {
            try {
                Object container = m_context.acquireService(CONTAINERS[i]);
                if (container instanceof DeploymentTarget) {
                    repository.addDeploymentTarget(CONTAINERS[i], (DeploymentTarget) container);
                }
            } catch (ServiceException e) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "noContainer", CONTAINERS[i]);
            }
        }
        m_manager = new J2EEPartitionManager(m_context.getAgent(), m_context.getKernel().getEmbeddorName(),
            m_context.getFullName(), m_channel.getLogger(), repository);
        try {
            m_manager.setApplicationClassLoaderManager(
                (ApplicationClassLoaderManager) m_context.acquireService(J2EEServiceTypes.APP_CLASSLOADER_MANAGER));
        } catch (ServiceException e) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "noClassLoaderManager");
        }
    }

    public void startService() throws ServiceException {
        reconfigureService();
    }

    /**
     * Failed deployments are logged; the manager keeps the configuration either way.
     */
    public void reconfigureService() throws ServiceException {
        try {
            m_manager.configure(m_context.cloneConfiguration().getDocument());
        } catch (RuntimeException e) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, e.getMessage());
        }
    }

    public void stopService() throws ServiceException {
    }

    public void destroyService() throws ServiceException {
        m_manager = null;
    }
}
