/*
 * The stand-in kernel: it does the host's part of the service framework (com.hp.mw.csf), which is
 * not in this project, and is the program's start. main(args) reads a server file such as
 * conf/server.xml:
 *   <kernel embeddor="as"><service name="..." class="..." configuration="file beside it"/></kernel>
 * creates and initializes each service in file order, starts them in file order, and on the
 * JVM's end stops and destroys them in reverse order. A Reconfigurable service is told when its
 * configuration file changes; a change made through modifyConfiguration is written to that file.
 * Before the services, main sets up the temp directories (TempDirectoryManager).
 */
package com.hp.mw.csf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.common.xml.DomUtils;
import com.hp.mwlabs.as.util.TempDirectoryManager;

public class Kernel {

    private final String m_embeddorName;

    private final MBeanServer m_server;

    private final Map m_contexts = new LinkedHashMap(); // service name -> Context, in file order

    private final LogChannel m_channel = LogChannelFactory.getChannel("kernel");

    /** Checks the files that listeners watch. */
    private final Timer m_watcher = new Timer("kernel-configuration-watcher", true);

    private final EventDirContext m_registry = createRegistry();

    private Kernel(String embeddorName) {
        m_embeddorName = embeddorName;
        m_server = MBeanServerFactory.newMBeanServer(embeddorName);
    }

    public static void main(String[] args) throws Exception {
        try {
            TempDirectoryManager.setupTempDirs();
        } catch (IOException e) {
            LogChannelFactory.getChannel("kernel").log(LogConstants.LOG_LEVEL_WARNING, "temp_dirs_failed", e);
        }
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
            if (context.m_service instanceof Reconfigurable) {
                kernel.m_configurationManager.addConfigurationListener(context, context.m_url, null, 1);
            }
        }
        for (Context context : kernel.contexts(false)) {
            kernel.m_channel.log(LogConstants.LOG_LEVEL_INFO, "starting", context.m_name);
            if (context.m_service instanceof Startable) {
                ((Startable) context.m_service).startService();
            }
            context.setState(States.STATE_RUNNING);
        }
        return kernel;
    }

    /** Stops, then destroys, the services in reverse order; failures are logged. */
    public synchronized void stop() {
        for (Context context : contexts(true)) {
            m_channel.log(LogConstants.LOG_LEVEL_INFO, "stopping", context.m_name);
            context.setState(States.STATE_STOPPED);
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
        m_watcher.cancel();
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

    /** The registry: services by name, and by the interfaces their classes declare. */
    private EventDirContext createRegistry() {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("lookup")) {
                    Object service = m_contexts.get(args[0].toString());
                    if (service == null) {
                        throw new NameNotFoundException(args[0].toString());
                    }
                    return service;
                }
                // The three-argument search with a filter string is the only search answered, and
                // its SearchControls are ignored. Scope, count and time limits that JNDI lets a
                // caller set have no effect in this stub. The filter is not evaluated as a JNDI
                // search filter: a leading parenthesis and a trailing >=0) are stripped, and the
                // rest is compared by name with the interfaces each service class declares itself;
                // inherited ones are not compared.
                if (method.getName().equals("search") && args.length == 3 && args[1] instanceof String) {
                    String type = ((String) args[1]).replaceAll("^\\(|>=0\\)$", "");
                    List<SearchResult> found = new ArrayList<SearchResult>();
                    for (Context context : contexts(false)) {
                        for (Class declared : context.m_service.getClass().getInterfaces()) {
                            if (declared.getName().equals(type)) {
                                found.add(new SearchResult(context.m_name, context.m_service, new BasicAttributes()));
                            }
                        }
                    }
                    final Iterator<SearchResult> results = found.iterator();
                    return new NamingEnumeration<SearchResult>() {
                        public boolean hasMore() {
                            return results.hasNext();
                        }

                        public SearchResult next() {
                            return results.next();
                        }

                        public boolean hasMoreElements() {
                            return results.hasNext();
                        }

                        public SearchResult nextElement() {
                            return results.next();
                        }

                        public void close() {
                        }
                    };
                }
                // Every other DirContext operation throws OperationNotSupportedException in this
                // stub, binding, listing and attribute calls included. So do toString, equals and
                // hashCode on the proxy, since a Java proxy routes those to this handler too.
                throw new OperationNotSupportedException(method.getName());
            }
        };
        return (EventDirContext) Proxy.newProxyInstance(EventDirContext.class.getClassLoader(),
            new Class[] {EventDirContext.class}, handler);
    }

    /** Tells listeners when a watched file's modification time changes. */
    private final ConfigurationManager m_configurationManager = new ConfigurationManager() {

        private final Map<List<Object>, TimerTask> m_tasks = new java.util.HashMap<List<Object>, TimerTask>();

        public synchronized void addConfigurationListener(final ConfigurationListener listener, final URL url,
            final Object handback, int frequency) {
            final File file = new File(url.getPath());
            TimerTask task = new TimerTask() {
                private long m_lastModified = file.lastModified();

                public void run() {
                    long modified = file.lastModified();
                    if (modified != m_lastModified) {
                        m_lastModified = modified;
                        try {
                            Document document = parse(file);
                            listener.configurationModified(new Configuration(document, url, modified), handback);
                        } catch (Exception e) {
                            m_channel.log(LogConstants.LOG_LEVEL_WARNING, "watch_failed", url, e);
                        }
                    }
                }
            };
            long period = Math.max(1, frequency) * 1000L;
            m_watcher.schedule(task, period, period);
            m_tasks.put(java.util.Arrays.asList(listener, url.toString(), handback), task);
        }

        public synchronized void removeConfigurationListener(ConfigurationListener listener, URL url, Object handback) {
            TimerTask task = m_tasks.remove(java.util.Arrays.asList(listener, url.toString(), handback));
            if (task != null) {
                task.cancel();
            }
        }
    };

    /** file: URLs whose connections also take output, so that a service can write its configuration back. */
    static class FileHandler extends URLStreamHandler {

        static final FileHandler INSTANCE = new FileHandler();

        protected URLConnection openConnection(final URL url) {
            final File file = new File(url.getPath());
            return new URLConnection(url) {
                // Unlike the JDK's own file: connection, connect opens nothing here. A missing
                // file is reported only when getInputStream is called, and the content length and
                // header fields give no file data.
                public void connect() {
                }

                public InputStream getInputStream() throws IOException {
                    return new FileInputStream(file);
                }

                // The JDK's file: connection refuses output. Here each call opens the file for
                // writing and empties it at once, before anything is written.
                public OutputStream getOutputStream() throws IOException {
                    return new FileOutputStream(file);
                }

                public long getLastModified() {
                    return file.lastModified();
                }
            };
        }
    }

    /** One service's context. */
    class Context implements ServiceContext, ServiceHandle, StateProvider, StateBroadcaster, ConfigurationListener {

        final String m_name;

        private final URL m_url;

        private Document m_document;

        private long m_timestamp;

        /** The modification time of the file's last write by modifyConfiguration. */
        private long m_written;

        Object m_service;

        private volatile Object m_state = States.STATE_INITIALIZED;

        private final List<StateListener> m_stateListeners = new java.util.concurrent.CopyOnWriteArrayList<StateListener>();

        private final Agent m_agent;

        Context(String name, File config) throws Exception {
            m_name = name;
            m_url = new URL(null, config.toURI().toString(), FileHandler.INSTANCE);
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

        /** A change the modifier reports is written back to the configuration file. */
        public synchronized void modifyConfiguration(ConfigurationModifier modifier) throws ConfigurationException {
            if (modifier.modifyConfiguration(new Configuration(m_document, m_url, m_timestamp))) {
                File file = new File(m_url.getPath());
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                    DomUtils.writeDocument(m_document, out, "UTF-8");
                } catch (IOException e) {
                    throw new ConfigurationException(e.toString());
                }
                m_timestamp = file.lastModified();
                m_written = m_timestamp;
            }
        }

        /** The service's configuration file changed: it becomes the live copy, and a Reconfigurable is told. */
        public void configurationModified(Configuration configuration, Object handback) {
            try {
                synchronized (this) {
                    if (configuration.getTimestamp() == m_written) {
                        return; // the file as modifyConfiguration wrote it, not an outside edit
                    }
                    m_document = configuration.getDocument();
                    m_timestamp = configuration.getTimestamp();
                }
                m_channel.log(LogConstants.LOG_LEVEL_INFO, "reconfiguring", m_name);
                ((Reconfigurable) m_service).reconfigureService();
            } catch (ServiceException e) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, e);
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

        public Object getState() {
            return m_state;
        }

        void setState(Object state) {
            m_state = state;
            for (StateListener listener : m_stateListeners) {
                listener.stateChanged(new StateEvent(this, state));
            }
        }

        public void addStateListener(StateListener listener) {
            m_stateListeners.add(listener);
        }

        public EventDirContext getRegistry() {
            return m_registry;
        }

        public ConfigurationManager getConfigurationManager() {
            return m_configurationManager;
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
                        names.add(((javax.management.ObjectInstance) result).getObjectName());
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
