/*
 * Stand-in for the servlet, EJB and connector containers (outside programs, not part of this
 * project), run as the services as.servlet, as.ejb and as.connector. It accepts every deployment
 * descriptor it is given, keeps it and logs it. Like a container deploying an EAR's modules, it
 * gets the class loader of each application and id a descriptor names from the service
 * as.appclassloader.manager.
 */
package standins;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mwlabs.as.partitions.j2ee.deployment.DeploymentTarget;
import com.hp.mwlabs.as.services.J2EEServiceTypes;
import com.hp.mwlabs.as.services.classloader.ApplicationClassLoaderManager;

public class DeploymentTargetContainer implements Service, DeploymentTarget {

    private ServiceContext m_context;

    private final List<String> m_deployed = new CopyOnWriteArrayList<String>();

    private final List<String> m_undeployed = new CopyOnWriteArrayList<String>();

    public void setServiceContext(ServiceContext context) {
        m_context = context;
    }

    public boolean deployArchives(String deploymentDescriptor) {
        m_context.getLogChannel().log(LogConstants.LOG_LEVEL_INFO, m_context.getName(), "deployArchives", deploymentDescriptor);
        try {
            loadApplications(deploymentDescriptor);
        } catch (Exception e) {
            m_context.getLogChannel().log(LogConstants.LOG_LEVEL_ERROR, m_context.getName(), "deployArchives", e);
            return false;
        }
        m_deployed.add(deploymentDescriptor);
        return true;
    }

    /**
     * The web-app and jar elements name them in the attributes application and id, a connector in
     * its elements application-name and application-id.
     */
    private void loadApplications(String deploymentDescriptor) throws Exception {
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(deploymentDescriptor))).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String application = element.getAttribute("application");
            String id = element.getAttribute("id");
            if (element.getTagName().equals("application-id")) {
                application = ((Element) element.getParentNode()).getElementsByTagName("application-name").item(0).getTextContent();
                id = element.getTextContent();
            }
            if (application.length() > 0 && id.length() > 0) {
                ((ApplicationClassLoaderManager) m_context.acquireService(J2EEServiceTypes.APP_CLASSLOADER_MANAGER))
                    .getApplicationClassLoader(application, id);
            }
        }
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
