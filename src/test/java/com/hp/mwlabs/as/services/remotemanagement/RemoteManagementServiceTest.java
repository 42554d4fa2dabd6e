/*
 * Boots a session manager and the remote management service on a free port, then connects a
 * standard JMX RMI client. The client reads the session manager's MBean as seen from outside the
 * process. The service URL uses the same port for the RMI connection and for the registry lookup
 * of "jmxrmi". After `stopKernel`, the remote service's own MBean must be unregistered.
 */
package com.hp.mwlabs.as.services.remotemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import com.hp.mw.csf.Agent;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;

public class RemoteManagementServiceTest extends KernelFixture {
    @Test
    public void jmxClientListsTheServicesAndReadsAnAttribute() throws Exception {
        int port;
        // The socket is closed before `start` so the service can bind the chosen port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start("server.xml", KernelFixture.server(
            "session-manager", "com.hp.mwlabs.as.services.session.SessionManagerService", "session-manager.xml",
            "remote", RemoteManagementService.class.getName(), "remote.xml"),
            "session-manager.xml", "<session-manager><expired-reaper-interval>PT7S</expired-reaper-interval></session-manager>",
            "remote.xml", "<remote-management-service port=\"" + port + "\" socket-queue=\"10\"/>");
        String host = InetAddress.getLocalHost().getHostAddress();
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + ":" + port + "/jndi/rmi://" + host + ":" + port + "/jmxrmi");
        try (JMXConnector client = JMXConnectorFactory.connect(url)) {
            MBeanServerConnection connection = client.getMBeanServerConnection();
            assertTrue(connection.queryNames(new ObjectName("test:*"), null).contains(new ObjectName("test:name=test/session-manager")));
            // The configured PT7S reaches the remote client as 7000 milliseconds.
            assertEquals(Long.valueOf(7000), connection.getAttribute(new ObjectName("test:name=test/session-manager"), "ExpiredReapInterval"));
        }
        Agent agent = m_kernel.getServiceContext("remote").getAgent();
        ObjectName self = new ObjectName("test:name=test/remote,type=RemoteManagementService");
        assertTrue(agent.isRegistered(self));
        // Stopping the kernel must remove the MBean the service registered for itself.
        stopKernel();
        assertFalse(agent.isRegistered(self));
    }
}
