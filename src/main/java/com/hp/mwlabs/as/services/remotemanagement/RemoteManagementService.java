/*
 * Exposes the service context's JMX agent to remote clients through an MBeanServerSkel, after
 * registering this service as a model MBean. initializeService reads the port and socket-queue
 * attributes from the root element of a cloned configuration, builds the skeleton on the local
 * host, and wraps any failure in a ServiceException. startService and stopService start and stop
 * the skeleton. destroyService stops it and unregisters the MBean under the same name used at
 * registration. setServiceContext must run before initializeService, and initializeService must
 * succeed before any other lifecycle call, because those calls use m_mbeanServerSkel.
 */
package com.hp.mwlabs.as.services.remotemanagement;

import com.hp.mw.common.xml.DomUtils;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.Destroyable;
import com.hp.mw.csf.Initializable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.csf.Startable;
import com.hp.mw.csf.Stoppable;
import com.hp.mw.jmx.MBeanServerSkel;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;

import java.net.InetAddress;

import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RemoteManagementService implements Service, Startable, Stoppable, Initializable, Destroyable {

    private static final String CLASS = RemoteManagementService.class.getName();

    //**********************
    //    Instance data
    //**********************
    private ServiceContext m_context;
    private Configuration m_config;
    /**
     * Created only by initializeService and used by start, stop and destroy, so it stays null
     * until initialization succeeds.
     */
    private MBeanServerSkel m_mbeanServerSkel;

    //**************************************************
    //    Service interfaces
    //**************************************************
    public void setServiceContext(ServiceContext ctx) {
        m_context = ctx;
    }

    //*******************
    //    Initializable
    //*******************
    public void initializeService() throws ServiceException {
        m_config = m_context.cloneConfiguration();
        Node node = null;
        Document doc = m_config.getDocument();
        String portStr, socketQStr;
        // These defaults apply only when the configuration has no document; otherwise both values
        // come from the attributes.
        int port = 1973, socketQ = 100;

        try {
            if (doc != null) {

                node = doc.getDocumentElement();
                node.normalize();

                portStr = DomUtils.getAttributeValue(node, "port");
                socketQStr = DomUtils.getAttributeValue(node, "socket-queue");

                port = Integer.parseInt(portStr);
                socketQ = Integer.parseInt(socketQStr);
            }

            ExtendedModelMBean mbean = new ExtendedModelMBean(this);
            // For example, embeddor "K" and full name "rm" give
            // "K:name=rm,type=RemoteManagementService"; destroyService must build the same string
            // to unregister.
            ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() + ":name=" + m_context.getFullName() + ",type=RemoteManagementService");
            m_context.getAgent().registerMBean(mbean, name);

            InetAddress host = InetAddress.getLocalHost();
            m_mbeanServerSkel = new MBeanServerSkel(m_context.getAgent(), host, port, socketQ);
        }
        catch (Throwable t) {
            // Parse, registration and skeleton failures all propagate as code 1, so the kernel
            // sees initialization fail.
            throw new ServiceException(CLASS, 1, t);
        }
    }

    //*******************
    //    Destroyable
    //*******************
    public void destroyService() throws ServiceException {
        // This runs outside the try, so an exception here skips unregistration.
        m_mbeanServerSkel.stop();
        try {
            ObjectName name = new ObjectName(m_context.getKernel().getEmbeddorName() + ":name=" + m_context.getFullName() + ",type=RemoteManagementService");
            m_context.getAgent().unregisterMBean(name);
        }
        catch (Throwable t) {
            throw new ServiceException(CLASS, 1, t);
        }
    }

    //**********************
    //    Startable
    //**********************
    public void startService() throws ServiceException {
        m_mbeanServerSkel.start();
    }

    //**********************
    //    Stoppable
    //**********************
    public void stopService() throws ServiceException {
        m_mbeanServerSkel.stop();
    }
}
