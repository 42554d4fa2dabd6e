/*
 * Stand-in for the servlet, EJB and connector containers (outside programs, not part of this
 * project), run as the services as.servlet, as.ejb and as.connector. It accepts every deployment
 * descriptor it is given, keeps it and logs it.
 */
package standins;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mwlabs.as.partitions.j2ee.deployment.DeploymentTarget;

public class DeploymentTargetContainer implements Service, DeploymentTarget {

    private ServiceContext m_context;

    private final List<String> m_deployed = new CopyOnWriteArrayList<String>();

    private final List<String> m_undeployed = new CopyOnWriteArrayList<String>();

    public void setServiceContext(ServiceContext context) {
        m_context = context;
    }

    public boolean deployArchives(String deploymentDescriptor) {
        m_context.getLogChannel().log(LogConstants.LOG_LEVEL_INFO, m_context.getName(), "deployArchives", deploymentDescriptor);
        m_deployed.add(deploymentDescriptor);
        return true;
    }

    public boolean undeployArchives(String deploymentDescriptor) {
        m_context.getLogChannel().log(LogConstants.LOG_LEVEL_INFO, m_context.getName(), "undeployArchives", deploymentDescriptor);
        m_undeployed.add(deploymentDescriptor);
        return true;
    }

    /** The descriptors deployed here, in order. */
    public List<String> getDeployed() {
        return m_deployed;
    }

    /** The descriptors undeployed here, in order. */
    public List<String> getUndeployed() {
        return m_undeployed;
    }
}
