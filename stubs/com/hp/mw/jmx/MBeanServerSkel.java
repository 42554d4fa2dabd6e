/*
 * Stand-in for the platform's remote MBean server skeleton (com.hp.mw.jmx), which is not in this
 * project: opens an MBean server to JMX clients through the JDK's RMI connector
 * (javax.management.remote), with its registry and connector on one port of the given address:
 * service:jmx:rmi://<host>:<port>/jndi/rmi://<host>:<port>/jmxrmi
 */
package com.hp.mw.jmx;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import com.hp.mw.csf.ServiceException;

public class MBeanServerSkel {

    private final MBeanServer m_server;

    private final InetAddress m_address;

    private final int m_port;

    private final RMIServerSocketFactory m_sockets;

    private Registry m_registry;

    private JMXConnectorServer m_connector;

    public MBeanServerSkel(MBeanServer server, InetAddress address, int port, int backlog) {
        m_server = server;
        m_address = address;
        m_port = port;
        m_sockets = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int socketPort) throws java.io.IOException {
                return new ServerSocket(socketPort, backlog, address);
            }
        };
    }

    public synchronized void start() throws ServiceException {
        if (m_connector != null) {
            return;
        }
        try {
            String host = m_address.getHostAddress();
            m_registry = LocateRegistry.createRegistry(m_port, null, m_sockets);
            Map<String, Object> environment = new HashMap<String, Object>();
            environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, m_sockets);
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + ":" + m_port + "/jndi/rmi://" + host + ":" + m_port + "/jmxrmi");
            m_connector = JMXConnectorServerFactory.newJMXConnectorServer(url, environment, m_server);
            m_connector.start();
        } catch (Exception e) {
            stop();
            throw new ServiceException(getClass().getName(), "start_failed", e);
        }
    }

    /** Closes the connector and its registry; harmless when they are closed already. */
    public synchronized void stop() {
        try {
            if (m_connector != null) {
                m_connector.stop();
            }
        } catch (Exception e) {
            // closing anyway
        }
        try {
            if (m_registry != null) {
                UnicastRemoteObject.unexportObject(m_registry, true);
            }
        } catch (Exception e) {
            // closing anyway
        }
        m_connector = null;
        m_registry = null;
    }
}
