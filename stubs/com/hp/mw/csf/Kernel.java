/*
 * The stand-in kernel: it does the host's part of the service framework (com.hp.mw.csf), which is
 * not in this project, and is the program's start. main(args) reads a server file such as
 * conf/server.xml:
 *   <kernel embeddor="as"><service name="..." class="..." configuration="file beside it"/></kernel>
 * creates and initializes each service in file order, starts them in file order, and on the
 * JVM's end stops and destroys them in reverse order.
 */
package com.hp.mw.csf;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

public class Kernel {

    private final String m_embeddorName;

    private final MBeanServer m_server;

    private final Map m_contexts = new LinkedHashMap(); // service name -> Context, in file order

    private final LogChannel m_channel = LogChannelFactory.getChannel("kernel");

    private Kernel(String embeddorName) {
        m_embeddorName = embeddorName;
        m_server = MBeanServerFactory.newMBeanServer(embeddorName);
    }

    public static void main(String[] args) throws Exception {
        final Kernel kernel = start(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(kernel::stop));
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** Boots the services of a server file and returns the running kernel. */
    public static Kernel start(String serverFile) throws Exception {
        File file = new File(serverFile).getAbsoluteFile();
        Element root = parse(file).getDocumentElement();
        Kernel kernel = new Kernel(root.getAttribute("embeddor"));
        NodeList services = root.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            File config = new File(file.getParentFile(), service.getAttribute("configuration"));
            Context context = kernel.new Context(service.getAttribute("name"), config);
            kernel.m_contexts.put(context.m_name, context);
            kernel.m_channel.log(LogConstants.LOG_LEVEL_INFO, "creating", context.m_name, service.getAttribute("class"));
            context.m_service = Class.forName(service.getAttribute("class")).getDeclaredConstructor().newInstance();
            if (context.m_service instanceof Service) {
                ((Service) context.m_service).setServiceContext(context);
            }
            if (context.m_service instanceof Initializable) {
                ((Initializable) context.m_service).initializeService();
            }
        }
        for (Context context : kernel.contexts(false)) {
            kernel.m_channel.log(LogConstants.LOG_LEVEL_INFO, "starting", context.m_name);
            if (context.m_service instanceof Startable) {
                ((Startable) context.m_service).startService();
            }
            context.m_running = true;
        }
        return kernel;
    }

    /** Stops, then destroys, the services in reverse order; failures are logged. */
    public synchronized void stop() {
        for (Context context : contexts(true)) {
            m_channel.log(LogConstants.LOG_LEVEL_INFO, "stopping", context.m_name);
            context.m_running = false;
            try {
                if (context.m_service instanceof Stoppable) {
                    ((Stoppable) context.m_service).stopService();
                }
            } catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_ERROR, t);
            }
        }
        for (Context context : contexts(true)) {
            m_channel.log(LogConstants.LOG_LEVEL_INFO, "destroying", context.m_name);
            try {
                if (context.m_service instanceof Destroyable) {
                    ((Destroyable) context.m_service).destroyService();
                }
            } catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_ERROR, t);
            }
        }
        m_contexts.clear();
    }

    public String getEmbeddorName() {
        return m_embeddorName;
    }

    /** The context of the service of that name, or null. */
    public ServiceContext getServiceContext(String name) {
        return (ServiceContext) m_contexts.get(name);
    }

    private List<Context> contexts(boolean reverse) {
        List<Context> list = new ArrayList<Context>(m_contexts.values());
        if (reverse) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /** One service's context. */
    class Context implements ServiceContext {

        final String m_name;

        private final URL m_url;

        private final Document m_document;

        private long m_timestamp;

        Object m_service;

        volatile boolean m_running;

        private final Agent m_agent;

        Context(String name, File config) throws Exception {
            m_name = name;
            m_url = config.toURI().toURL();
            m_document = parse(config);
            m_timestamp = config.lastModified();
            m_agent = createAgent();
        }

        public String getName() {
            return m_name;
        }

        public String getFullName() {
            return m_embeddorName + "/" + m_name;
        }

        public Kernel getKernel() {
            return Kernel.this;
        }

        public Agent getAgent() {
            return m_agent;
        }

        public LogChannel getLogChannel() {
            return LogChannelFactory.getChannel(m_name);
        }

        public synchronized Configuration cloneConfiguration() {
            return new Configuration((Document) m_document.cloneNode(true), m_url, m_timestamp);
        }

        public void modifyConfiguration(ConfigurationModifier modifier) throws ServiceException {
            synchronized (this) {
                if (!modifier.modifyConfiguration(new Configuration(m_document, m_url, m_timestamp))) {
                    return;
                }
                m_timestamp = System.currentTimeMillis();
            }
            if (m_service instanceof Reconfigurable) {
                ((Reconfigurable) m_service).reconfigureService();
            }
        }

        public Object acquireService(String name) throws ServiceException {
            Context context = name.length() == 0 ? this : (Context) m_contexts.get(name);
            if (context == null || context.m_service == null) {
                throw new ServiceException("no service named " + name);
            }
            return context.m_service;
        }

        public Object acquireService(Class type, int timeout, Object filter) throws ServiceException {
            for (Context context : contexts(false)) {
                if (context != this && type.isInstance(context.m_service)) {
                    return context.m_service;
                }
            }
            throw new ServiceException("no service of type " + type.getName());
        }

        public void releaseService(Object service) {
        }

        public Thread createThread(Runnable runnable, Object name) {
            return name == null ? new Thread(runnable) : new Thread(runnable, name.toString());
        }

        /** An Agent over the kernel's MBean server that remembers what this service registered. */
        private Agent createAgent() {
            final Set<ObjectName> names = java.util.Collections.synchronizedSet(new HashSet<ObjectName>());
            InvocationHandler handler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String called = method.getName();
                    if (called.equals("unregisterMBeans")) {
                        for (ObjectName name : new ArrayList<ObjectName>(names)) {
                            try {
                                m_server.unregisterMBean(name);
                            } catch (Exception e) {
                                m_channel.log(LogConstants.LOG_LEVEL_DEBUG, e);
                            }
                        }
                        names.clear();
                        return null;
                    }
                    Object result;
                    try {
                        result = method.invoke(m_server, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if (called.equals("registerMBean") || called.equals("createMBean")) {
                        names.add(((ObjectInstance) result).getObjectName());
                    } else if (called.equals("unregisterMBean")) {
                        names.remove(args[0]);
                    }
                    return result;
                }
            };
            return (Agent) Proxy.newProxyInstance(Agent.class.getClassLoader(), new Class[] {Agent.class}, handler);
        }
    }
}
