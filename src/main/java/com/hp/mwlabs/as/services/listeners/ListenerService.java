package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.as.Container;
import com.hp.mw.as.Mapper;
import com.hp.mw.as.SocketListener;
import com.hp.mw.as.services.listeners.RequestHandlerPool;
import com.hp.mw.common.util.Executor;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.Configuration;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.ConfigurationModifier;
import com.hp.mw.csf.Reconfigurable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.csf.ServiceHandle;
import com.hp.mw.csf.StateBroadcaster;
import com.hp.mw.csf.StateEvent;
import com.hp.mw.csf.StateListener;
import com.hp.mw.csf.StateProvider;
import com.hp.mw.csf.States;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.common.util.SchemaTypeUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.management.ObjectName;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ListenerService class is the service class loaded as a Craftsman service.
 * The ListenerService class is responsible for loading, running, reconfiguring, and 
 * destroying a Listener instance to server requests.
 */
public class ListenerService implements				
		Service, Animatable, Reconfigurable, SocketListener, StateListener {

	/* Constants */
	public static final String CLASS = ListenerService.class.getName();

	// Service xml tags
	public static final String TAGNAME_LISTENER = "listener-service";

	// Listener xml attributes
	public static final String ATTR_BIND_ADDRESSES = "bind-addresses";
	public static final String ATTR_PORTS 	= "ports";
	public static final String ATTR_BACKLOG = "backlog";
	public static final String ATTR_MAX_REQUEST_HANDLERS = "max-request-handlers";
	public static final String ATTR_CONTAINER = "container";
	public static final String ATTR_REQUEST_HANDLER = "request-handler";
	public static final String ATTR_SOCKET_SO_TIMEOUT = "socket-timeout";
	public static final String ATTR_WAIT_TILL_READY = "wait-till-ready";
	public static final String ATTR_SERVER_NAME	= "server-name";
	public static final String ATTR_STARTUP_BROADCASTER = "startup-broadcaster";

	// SSL Socket Factory definition xml tag
	public static final String TAGNAME_SERVER_SOCKET_FACTORY =
		"server-socket-factory";
	public static final String ATTR_SERVER_SOCKET_FACTORY_CLASS = "class-name";
	public static final String DEFAULT_SERVER_SOCKET_FACTORY_CLASS =
		"com.hp.mwlabs.as.services.listeners.JsseSslServerSocketFactory";

	public static final String MBEAN_TYPE = "SocketListener";


	// SSL tag definition (tag common to both socket listener and socket factory)
	public static final String TAGNAME_PROPERTY = "property";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";

	private ServiceContext m_context 		= null;
	private LogChannel m_channel 			= null;
	private ListenerBean m_listener 		= null;
	private Thread m_thread 				= null;
	private String m_containerName 			= null;
	private boolean m_waitTillReady			= false;
	private String m_serverName;
	private String m_hostName;

	/**
	 * Only the first two slots are filled by registerMbeans. unregisterMbeans skips null slots,
	 * and each registration refills from index 0.
	 */
	private ObjectName m_mbeanNames[]		= new ObjectName[4];

	private String m_startupBroadcaster;

	/**
	 * Default constructor
	 */
	public ListenerService() {
	}

	/**
	 * Return true if the listener has started listening on some
	 * port, but false if the listener hasn't.
	 * @return true if the listener has started listening on some
	 * port, but false if the listener hasn't.
	 */
	public boolean isReady() {
		// The listener is null before initializeService and after destroyService.
		if (m_listener == null)
			return false;
		else
			return m_listener.isReady();
	}
	  /**
	   * Get the port used to listen.
	   * @return  the port used to listen.
	   */
	  public int getPort() {
		  return m_listener.getPort();
	  }
	  /**
	   * Get the ports used to listen.
	   * @return  the ports used to listen.
	   */
	  public String getPorts() {
		  return m_listener.getPorts();
	  }
	  /**
	   * Set the ports used to listen.
	   * Note: The port setting this way doesn't take effect immediately since
	   * the listener has to see this change and unblock itself.
	   * @param ports  the ports used to listen.
	   */
	  public void setPorts(String ports) {
		  // Unlike setBindAddresses, this does not reload the configuration. It only flags the
		  // listener, which rebinds when it next notices the flag.
		  modifyConfigDoc(ListenerService.ATTR_PORTS,ports);
		  m_listener.setPorts(ports);
		  m_listener.setReconfigure(true);
	  }
	  /**
	   * Get the address used to listen. Falls back to the local host name
	   * when no specific address is bound.
	   * @return  the address used to listen.
	   */
	  public String getBindAddress() {
		  String bindAddress = m_listener.getBindAddress();
		  // An empty or "*" bind address means no specific address, so the local host name is
		  // shown instead when one is known.
		  if (( bindAddress == null || bindAddress.equals("") || bindAddress.equals("*")) &&
		      getHostName() != null ) {
			bindAddress = getHostName();
		  }
		  return bindAddress;
	  }
	  /**
	   * Get the addresses used to listen.
	   * @return  the addresses used to listen.
	   */
	  public String getBindAddresses() {
		  return m_listener.getBindAddresses();
	  }
	  /**
	   * Set the addresses used to listen and reconfigure the service.
	   * @param bindAddresses  the address used to listen.
	   */
	  public void setBindAddresses(String bindAddresses) {
		  // The config document is changed first because reconfigureService reloads every
		  // attribute from it. Setting the bean directly would otherwise be overwritten by the
		  // stored value.
		  modifyConfigDoc(ListenerService.ATTR_BIND_ADDRESSES,bindAddresses);
		  m_listener.setBindAddresses(bindAddresses);
		  reconfigureService();		
	  }

	  /**
	   * Get the queue size to listen.
	   * @return  the queue size to listen
	   */
	  public int getBacklog() {
		  return m_listener.getBacklog();
	  }

	  /**
	   * Set the queue size to listen.
	   * Note: The setting this way doesn't take effect immediately since
	   * the listener has to see this change and unblock itself.
	   * @param backlog the maximum number of requests to accept fro listening
	   */
	  public void setBacklog(int backlog) {
		  modifyConfigDoc(ListenerService.ATTR_BACKLOG,String.valueOf(backlog));
		  m_listener.setBacklog(backlog);
		  m_listener.setReconfigure(true);
	  }
	  /**
	   * Gets the timeout value for the listener socket as configured.
	   * @return  the socket SO_TIMEOUT value
	   */
	  public String getSocketSoTimeout() {
			String str = null;
		  try {
			  // This reads the raw duration string from the config copy, not the value applied to
			  // the socket. It is empty when the attribute is absent and null when the
			  // configuration cannot be cloned.
			  str = m_context.cloneConfiguration().getDocumentElement().getAttribute(ATTR_SOCKET_SO_TIMEOUT);
		  } catch (ConfigurationException e) { }
		  return str;
	  }
	  /**
	   * Set the socket SO_TIMEOUT value of the listener socket.
	   * @param socketTimeout a duration in XML schema notation
	   */
	  public void setSocketSoTimeout(String socketTimeout) {
		// The duration is converted to a long and then narrowed to int. For example "PT30S" gives
		// 30000. A value beyond Integer.MAX_VALUE milliseconds does not survive the narrowing.
		int timeout_millis = new Long(SchemaTypeUtil.durationToMillis(socketTimeout)).intValue();
		 modifyConfigDoc(ATTR_SOCKET_SO_TIMEOUT,socketTimeout);
		 m_listener.setSocketSoTimeout(timeout_millis);
		 m_listener.setReconfigure(true);
	  }	 
	  /**
	   * Gets the container used by Listener. An XML attribute defines the container or
	   * if not specified a default mapper (container) is loaded.
	   * @return  the logical name of the container. A String
	   */
	  public String getContainer() {
		  return m_containerName;
	  }
	  /**
	   * Sets the container used by the listener. An XML attribute defines the container or
	   * if not specified a default mapper (container) is loaded.
	   * @param container  the logical name of the container to be loaded. A String
	   */
	  public void setContainer(String container) {
		  // A null container is stored as an empty attribute. A name that is empty or only
		  // whitespace falls back to the default Mapper in setupContainer.
		  String str = (container == null) ? "" : container;
		  modifyConfigDoc(ATTR_CONTAINER,str);

		  if (str.trim().length() > 0)
			m_containerName = container;
		  else
		  	m_containerName = null;
		  setupContainer();
		  m_listener.setReconfigure(true);
	  }
	  /**
	   * Set the ServiceContext for accessing managment agent and configuration.
	   * @param context  the service context instance
	   */
	  public void setServiceContext(ServiceContext context) {
		m_context = context;
	  }

	  /**
	   * Get the server name used for the MBeans registered by this listener.
	   * @return  server name
	   */
	  public String getServerName() {
		return m_serverName;
	  }

	  /**
	   * Set the server name used for the MBeans registered by this listener
	   * and reconfigure the service.
	   * @param name  server name
	   */
	  public void setServerName(String name) {
		m_serverName = name;
		// reconfigureService rereads server-name from the document, so the document must hold the
		// new name before the call.
		modifyConfigDoc(ATTR_SERVER_NAME, name);
		reconfigureService();
	  }
	  /**
	   * Get the names of properties used for the server socket factory
	   * that is used to create the listener socket. This returns the
	   * property names separated by newline. The user has to use setServerSocketProperty
	   * with each name exactly to modify each property.
	   * @return  names of the properties separated by newline.
	   */
	  public String getServerSocketPropertyNames() {
		StringBuffer sb = new StringBuffer();
		try {
			Document configDoc = m_context.cloneConfiguration().getDocument();
			Element documentElement = configDoc.getDocumentElement();
			if (documentElement != null) {
				/* look for the property elements */
				NodeList list = documentElement.getElementsByTagName(TAGNAME_PROPERTY);
				for (int ix = 0; ix < list.getLength(); ix++) {
					Node item = list.item(ix);
					sb.append(item.getAttributes().getNamedItem(ATTR_NAME).getNodeValue());
					sb.append('\n');
				}
			}
		} catch (ConfigurationException e) {
		}
		return sb.toString();
	  }
	  /**
	   * Set a property for the server socket factory
	   * that is used to create the listener socket. This call sets
	   * a single Parameter value. The other properties are not affected.
	   * The service is reconfigured afterwards.
	   * @param name of the parameter, value of the parameter.
	   * @return  true if the property is successfully set else false.
	   */
	  public boolean setServerSocketProperty(String name, String value) {
		boolean result = false;
		if (name != null) {
			try {
				if (value == null)
					value = "";
				// A null value is stored as an empty value attribute, not as a missing one.
				m_context.modifyConfiguration(new AddPropertyConfigurationModifier(name, value));
				result = true;
				// reload the configuration so the listener picks up the new property
				reconfigureService();
			} catch (ConfigurationException e1) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 503); // problem setting met-inf
				m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e1);
			}
		}
		return result;
	  }
	  /**
	   * Get the value of a property of the server socket factory
	   * that is used to create the listener socket.
	   * @return  value of the property
	   */
	  public String getServerSocketProperty(String name) {
		String result = null;
		if (name != null) {
			try {
				Document configDoc = m_context.cloneConfiguration().getDocument();
				Element documentElement = configDoc.getDocumentElement();
				if (documentElement != null) {
					/* look for the property elements */
					NodeList list = documentElement.getElementsByTagName(TAGNAME_PROPERTY);
					for (int ix = 0; ix < list.getLength(); ix++) {
						try {
							Node item = list.item(ix);
							// if it's a match
							String propName = item.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();
							if (propName.equals(name)) {
								// get the value
								result = item.getAttributes().getNamedItem(ATTR_VALUE).getNodeValue();
								break;
							}
						} catch (Exception ex) {
						}
					}
				}
			} catch (ConfigurationException e) {
			}
			// An unknown name returns this message rather than null. A null name returns null.
			if (result == null)
				result = "No properties with name: " + name;
		}
		return result;
	  }
	/**
	 * Initialize the service
	 * 
	 * @throws ServiceException
	 *             if some problem occurs during service initialization
	 */
	public void initializeService() throws ServiceException {

		// get the channel for logging and messaging
		m_channel = m_context.getLogChannel();

		// initialize ListenerBean instance and its configuration
		try {
			// The executor and container stay null until startService acquires them.
			m_listener = new ListenerBean();
			m_listener.setExecutor(null);
			m_listener.setContainer(null);


			// If the load fails, the pool is left unconfigured and no MBeans are registered.
			// Errors are only logged, so initialization never throws.
			if (loadConfiguration()) {
				// set the service context on the request handler pool
				RequestHandlerPool pool = m_listener.getRequestHandlerPool();
				pool.setServerName(m_serverName);
				pool.setServiceContext(m_context);

				// register MBeans
				registerMbeans();
			}
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 101);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);
		}
	}
	private void registerMbeans() {
		int mbeanIx = 0;

		Hashtable keyProps = new Hashtable();
		try {
			// register listener service with the agent
			ExtendedModelMBean modelMbean = new ExtendedModelMBean(this);
			// The same key properties are used for both the listener name and the handler-pool
			// name, so both carry the same serverName.
			keyProps.put("serverName",m_serverName);

			ObjectName objname = ExtendedModelMBean.createName
				(m_context.getKernel().getEmbeddorName(), m_context.getFullName(),
				MBEAN_TYPE, keyProps);
			m_mbeanNames[mbeanIx++] = objname;

			m_context.getAgent().registerMBean
			    (modelMbean, objname); // register with MBean server	
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 102);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
		try {
			// register handler pool with the agent
			RequestHandlerPool requestHandler = m_listener.getRequestHandlerPool();
			ExtendedModelMBean modelMbean = new ExtendedModelMBean(requestHandler);
			
			ObjectName objname = ExtendedModelMBean.createName
				(m_context.getKernel().getEmbeddorName(), m_context.getFullName(),
				 "handler-pool",
				"ObjectPool", keyProps);
			m_context.getAgent().registerMBean
			    (modelMbean, objname); // register with MBean server	
			m_mbeanNames[mbeanIx++] = objname;
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 104);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
	}

	/**
	 * Start the service. Acquires the executor and the container and
	 * starts the listener thread.
	 * 
	 * @throws ServiceException
	 *             if some problem occurs during service startup
	 */
	public void startService() throws ServiceException {

		// get the executor
		Executor executor = null;
		try {
			executor = (Executor) m_context.acquireService(Executor.class, -1, null);
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 205);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
		try {
			// The state listener is registered before the state is read, so a switch to running
			// between the two steps still reaches stateChanged. Calling setStarted(true) twice is
			// harmless to this class.
			ServiceHandle sh = (ServiceHandle) m_context.getRegistry().lookup(m_startupBroadcaster);
			((StateBroadcaster)sh).addStateListener(this);
			if (((StateProvider) sh).getState().equals(States.STATE_RUNNING)) {
				// if it is ready
				m_listener.setStarted(true);
			}
		} catch (Exception ex) {
			// A missing or null broadcaster name starts the listener at once. Any other failure
			// leaves it unstarted until stateChanged reports running.
			if ((ex instanceof NamingException) || (ex instanceof NullPointerException)) {
				// when the exception happens simply set a flag to tell
				// the Listener that the configuration is set
				// i.e start up the Listeners when everything is loaded
				m_listener.setStarted(true);
			}
		}
		// setup the request handler pool parameters and start
		// the listener
		m_listener.setExecutor(executor);
		setupContainer();
		m_thread = m_context.createThread(m_listener, null);
		// The active flag is set before the thread starts, so the listener's run loop sees it on
		// its first check.
		m_listener.setActive(true);
		// start up the service
		m_thread.start();
	}

	/**
	 * Stop the service. Calls m_listener.setActive() to update the state of
	 * the listeners as inactive.
	 * 
	 * @throws ServiceException
	 *             if some other problem occurs during service stop
	 */
	public void stopService() throws ServiceException {
		try {
			// get the Handler pool used to avoid hanging connections
			RequestHandlerPool pool = m_listener.getRequestHandlerPool();
			if (pool != null) {
				// get the sockets which are pending in the handler pool
				// for keep alive connection and close them
				// so the Listener thread will not block on any read()
				// call after this point.
				Vector v = (Vector) pool.getProperty(RequestHandlerPool.PROPERTY_KEEP_ALIVE_SOCKET_LIST);
				while (v != null && v.size() > 0) {
					Socket socket = (Socket) v.remove(0);
					socket.close();
				}
			}
			m_listener.setActive(false);
			try {
				// This waits with no timeout. An interrupt only ends the wait; the thread
				// reference is still cleared.
				m_thread.join();
			} catch (InterruptedException ex) { // ignore
			}
			m_thread = null;
			// release the executor
			Executor executor = (Executor)m_listener.getExecutor();
			if (executor != null) {
				m_context.releaseService(executor);
				m_listener.setExecutor(null);
			}
			// release the container service
			Container container = (Container)m_listener.getContainer();
			if (container != null) {
				m_context.releaseService(container);
				m_listener.setContainer(null);
			}
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 301);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
	}

	/**
	 * Unregister the MBeans, release the container service, unload the
	 * request handler pool and reset the listener settings, then release
	 * the channel and service context references.
	 * 
	 * @throws ServiceException
	 *             if some problem occurs during service stop
	 */
	public void destroyService() throws ServiceException {
		try {
			// The MBeans are unregistered while m_context is still set, because unregistering goes
			// through its agent.
			unregisterMbeans();

			// release the container service
			Container container = (Container)m_listener.getContainer();
			if (container != null) {
				m_context.releaseService(container);
				m_listener.setContainer(null);
			}
			RequestHandlerPool pool = m_listener.getRequestHandlerPool(); 
			// The pool's context is cleared before the pool is detached from the listener and the
			// fields are reset.
			pool.setServiceContext(null);
			m_listener.setRequestHandlerPool(null);
			m_listener.setBindAddresses(null);
			m_listener.setPorts(null);
			m_listener.setBacklog(-1);
			m_listener.setStarted(false);
			m_listener = null;
			m_channel = null;
			m_context = null;
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 401);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
	}
	private void unregisterMbeans() {
		int ix=0;
		try {
			for (ix=0; ix < m_mbeanNames.length; ix++) {
				if (m_mbeanNames[ix] != null ) {
					// nicely unregister all the ModelMBeans associated with this service                                                            
					m_context.getAgent().unregisterMBean(m_mbeanNames[ix]);
					m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 403, m_mbeanNames[ix].toString());			
				}
			}
		} catch (Throwable ex) {
			// An exception ends the loop, so names after index ix are not unregistered in this
			// call.
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 402, m_mbeanNames[ix].toString(),new Integer(ix));
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
	}

	/**
	 * Reconfigure the service from configuration xml.
	 * Reconfigures the service dynamically using values from the xml config.
	 */
	public void reconfigureService() {
		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 501);

		// unregister all the MBeans and recreate them.
		try {
			unregisterMbeans();
			// This holds loadConfiguration's success flag. If the handler attribute was empty, the
			// pool is null and the next call throws, which the Throwable handler logs.
			boolean hasContainerChanged = loadConfiguration();
			RequestHandlerPool newPool = m_listener.getRequestHandlerPool(); 
			// set its craftsman service context
			newPool.setServerName(m_serverName);
			newPool.setServiceContext(m_context);

			registerMbeans();

			// do not set reconfigure if loading the configuration failed
			if (hasContainerChanged) {
				setupContainer();
				m_listener.setReconfigure(true);
			}
		} catch (Throwable ex) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 502);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
		}
	}
	
	private void setupContainer() {

		/* setup the container */
		Object service = null;

		if (m_containerName != null) {
			try {
				service = m_context.acquireService(m_containerName);
				// Only a Container is accepted. Anything else is released and replaced by the
				// default Mapper below.
				if (service instanceof Container) {
				} else { // don't know what this is
					m_context.releaseService(service);
					service = null;
					m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 203, m_containerName);
					m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 207);
				}
			} catch (ServiceException e) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 202, m_containerName);
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 207);
				service = null;
			}
		} else {
			// no container defined
			m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 207);
		}
		if (service == null) {
			// fall back to the default mapper
			try {
				service = m_context.acquireService(Mapper.class, -1, null);
			} catch (ServiceException e) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 206);
			}
		}
		if (service != null) {
			// The new container is installed before the old one is released, so the listener never
			// holds a released service. If nothing could be acquired, the current container is
			// kept.
			Object container = m_listener.getContainer();
			m_listener.setContainer((Container) service);
			if (container != null) {
				m_context.releaseService(container);
			}
		}
	}
	/**
	 * Synchronized so that concurrent setters apply their single-attribute edits to the
	 * configuration one at a time.
	 */
	private synchronized void modifyConfigDoc(final String attrName, final String attrValue) {

		/* set the attribute on the configuration root element */
		try {
			m_context.modifyConfiguration(
				new ConfigurationModifier() {

					public boolean modifyConfiguration(
						Configuration configurationDoc)
						throws ConfigurationException {
							configurationDoc.getDocument().getDocumentElement().
								setAttribute(attrName, attrValue);
						return true;
					}});
			} catch (Throwable ex) {
				m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 503);
				m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
			}
	}
	/**
	 * Setup the service configuration from xml metainf. This overwrites all
	 * service configuration settings.
	 * 
	 * @return boolean true if the configuration was loaded successfully.
	 */
	protected boolean loadConfiguration() {
		boolean proceed = true;
		Class handlerClass = null;
		try {
			// get configuration docoument for service
			Document configDoc = m_context.cloneConfiguration().getDocument();

			// get the document element (root)
			Element documentElement = configDoc.getDocumentElement();

			// make sure there is a root element
			if (documentElement != null) {
				String tagName = documentElement.getTagName();
				// make sure root element is listener
				if (tagName.equals(ListenerService.TAGNAME_LISTENER)) {

					RequestHandlerPool reqHandlerPool = null;
					// get the required attribute "request-handler" and load it
					reqHandlerPool = m_listener.getRequestHandlerPool();
					String handler = documentElement.
							getAttribute(ListenerService.ATTR_REQUEST_HANDLER).trim();
					if (handler.length() > 0) {
						HashMap oldProperties = null;
						// retain the old reqHandlerPool properties 
						if (reqHandlerPool != null)
							oldProperties = reqHandlerPool.getProperties();
						try {
						handlerClass = Class.forName(handler);
						/* avoid creating a new request handler pool */
						if ((reqHandlerPool == null)  
							|| ! handlerClass.equals(reqHandlerPool.getObjectClass())) {
							// The pool is rebuilt only when the handler class changes. The old
							// pool's properties are carried over, so entries such as the
							// keep-alive socket list survive the swap.
							reqHandlerPool = new RequestHandlerPool(handlerClass, configDoc);
							if (oldProperties != null)
								reqHandlerPool.setProperties(oldProperties);
						}
						} catch (ClassNotFoundException e) {
							proceed = false;
							m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 107,
							    ListenerService.ATTR_REQUEST_HANDLER,
							    handler, m_context.cloneConfiguration().getURL().toString());
						}
					} else {
						// cannot use a service without a handler
						proceed = false;
						m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 107,
							handler, m_context.cloneConfiguration().getURL().toString());
						m_listener.setRequestHandlerPool(null);
					}

					// get the address attribute to override boot-time value
					String addressAttr =
						documentElement.getAttribute(ListenerService.ATTR_BIND_ADDRESSES).trim();
					if (addressAttr.length() > 0) {
						m_listener.setBindAddresses(addressAttr);
					}

					// get the port attribute to override boot-time value
					String portAttr = documentElement.getAttribute(ListenerService.ATTR_PORTS).trim();
					// getAttribute returns "" for a missing attribute, so the null test never
					// matches. Missing, blank and "*" all take the handler's default port.
					if (portAttr == null || portAttr.trim().length() == 0 ||
							portAttr.equals("*")) {
						// The handler class must declare a public static String field
						// DEFAULT_PORT. If no handler was loaded, handlerClass is null here, the
						// Throwable handler catches the exception and the load returns false. A
						// DEFAULT_PORT of "8080" becomes "8080,*"; an empty default stays empty.
						portAttr = (String)handlerClass.getField("DEFAULT_PORT").get(null);
						if (portAttr.length() > 0)
							portAttr += ",*";
					}

					m_listener.setPorts(portAttr);

					// get the backlog attribute to override boot-time value
					String backlog =
						documentElement.getAttribute(ListenerService.ATTR_BACKLOG).trim();
					if (backlog.length() > 0) {
						try {
							// An unparsable backlog is logged and the previous value stays in
							// effect.
							m_listener.setBacklog(Integer.parseInt(backlog));
						} catch (NumberFormatException nfe) {
							m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 605,
								ListenerService.ATTR_BACKLOG, backlog);
						}
					}

					// get the maximum number of request handlers
					String maxConnections =
						documentElement.getAttribute(ListenerService.ATTR_MAX_REQUEST_HANDLERS).trim();
					// The maximum size is applied only when a pool exists, so it is ignored when
					// no handler is configured.
					if (maxConnections.length() > 0 && reqHandlerPool != null) {
						try {
							reqHandlerPool.setMaxSize(Integer.parseInt(maxConnections));
						} catch (NumberFormatException nfe) {
							m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 605,
								ListenerService.ATTR_MAX_REQUEST_HANDLERS, maxConnections);
						}
					}
					// get the container name
					String contnr = documentElement.getAttribute(ListenerService.ATTR_CONTAINER).trim();
					/* container can be null, so no need to give warning */
					if (contnr.length() > 0) {
						m_containerName = contnr;
					} else {
						m_containerName = null; // used default mapper
					}
					// get the socket timeout
					String timeout = documentElement.getAttribute(ListenerService.ATTR_SOCKET_SO_TIMEOUT).trim();

					if (timeout.length() > 0) {
						long millis = 0;
						try {
							// NumberFormatException is a subclass of IllegalArgumentException, so
							// it must be caught first. Both paths fall back to 0, which for
							// SO_TIMEOUT means no timeout.
							millis = SchemaTypeUtil.durationToMillis(timeout);
							m_listener.setSocketSoTimeout(new Long(millis).intValue());
						} catch (NumberFormatException nfe) {
							m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 606,
								ListenerService.ATTR_SOCKET_SO_TIMEOUT, timeout, "" + millis, "PT0S");
							m_listener.setSocketSoTimeout(0);
						} catch (IllegalArgumentException iae) {
							m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 607,
								ListenerService.ATTR_SOCKET_SO_TIMEOUT, timeout, iae.getMessage(),"PT0S");
							m_listener.setSocketSoTimeout(0);
						}
					}

					String tmpStr =
						documentElement.getAttribute(ListenerService.ATTR_WAIT_TILL_READY).trim();
					// The flag is only ever set to true here. A reload without the attribute
					// leaves an earlier true in place.
					if (tmpStr.equalsIgnoreCase("true")) {
						m_waitTillReady = true;
					}

					// The server name is not trimmed. If it is missing, the host name is used,
					// which is empty when the local host cannot be resolved.
					String serverName = documentElement.getAttribute(ListenerService.ATTR_SERVER_NAME);
					if (serverName != null && serverName.length() > 0)
						m_serverName = serverName;
					else
						m_serverName = getHostName();

					tmpStr =
						documentElement.getAttribute(ListenerService.ATTR_STARTUP_BROADCASTER).trim();
					// With no broadcaster configured, the listener may serve immediately.
					// startService then finds no name to look up and keeps it started.
					if (tmpStr.length() > 0) {
						m_startupBroadcaster = tmpStr;
					} else {
						// this happens when there is no attr "startup-broadcaster"
						// i.e startup the Listeners when everything is loaded
						m_listener.setStarted(true);
					}

					NodeList list = documentElement.getChildNodes();
					int len = list.getLength();
					// Children are walked from last to first, so with several
					// server-socket-factory elements the one first in document order is applied
					// last and its properties are the ones the listener keeps. proceed takes the
					// value returned for each factory element.
					while (--len >= 0) {
						Node item = list.item(len);
						if (item.getNodeName() != null &&
							item.getNodeName().equals(TAGNAME_SERVER_SOCKET_FACTORY)) {
							proceed = loadServerSocketFactoryConfig(item);
						}
					}
					// set the existing pool to the listener bean pool.
					if (proceed && reqHandlerPool != m_listener.getRequestHandlerPool()) {
						m_listener.setRequestHandlerPool(reqHandlerPool);
					}
				} else {
					// root element not expected
					proceed = false;
					m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 604,
						tagName,ListenerService.TAGNAME_LISTENER);
				}
			} else {
				m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 603);
			}
		} catch (ConfigurationException e) {
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 602);
			proceed = false;
		} catch (Throwable ex) { // for throwing ClassCastException, etc.
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 601);
			m_channel.log(LogConstants.LOG_LEVEL_DEBUG, ex);			
			proceed = false;
		} 
		return proceed;
	}
	public synchronized String getHostName() {
		// The host name is looked up once. An unknown host caches "" and is never retried.
		if (m_hostName == null) {
			try {
				m_hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				m_hostName = "";
			}
		}
		return m_hostName;
	}

	/**
	 * Load the ServerSocketFactory configuration from xml configuration element node
	 * and pass the resulting properties to the listener.
	 * 
	 * @param ssfConfig
	 *            configuration node for the SSL xml config
	 * @return true
	 */
	private boolean loadServerSocketFactoryConfig(
		Node ssfConfig) {

		int count = 0;
		String propertyFileName = null;
		Properties constructorArgs = null, configProperties = null;
		Properties p = new Properties();
		// load the required class-name attribute
		String factoryClass = null;
		try {
			factoryClass =
				ssfConfig.getAttributes().getNamedItem(
					ATTR_SERVER_SOCKET_FACTORY_CLASS).
					getNodeValue().trim();
		} catch (NullPointerException ex) {
			// A missing class-name attribute throws NullPointerException in the chain above, and
			// the default factory class is used instead.
			factoryClass = DEFAULT_SERVER_SOCKET_FACTORY_CLASS;
			m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 702,TAGNAME_SERVER_SOCKET_FACTORY,
			    ATTR_SERVER_SOCKET_FACTORY_CLASS,DEFAULT_SERVER_SOCKET_FACTORY_CLASS);	
		}
		// The factory class name shares the Properties object with the factory properties, and
		// those are set afterwards, so a property named "class-name" replaces the class chosen
		// here.
		p.setProperty(ATTR_SERVER_SOCKET_FACTORY_CLASS,factoryClass);
		m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 701,
			ATTR_SERVER_SOCKET_FACTORY_CLASS, factoryClass);
			
		// load optional config properties
		NodeList list = ssfConfig.getChildNodes();
		// Property children are read from last to first, so with a duplicate name the element
		// earliest in document order is set last and wins. For example, x=1 followed by x=2 leaves
		// x=1.
		for (int ix = list.getLength() - 1; ix >= 0; --ix) {
			Node item = list.item(ix);
			if (item.getNodeName() != null &&
				item.getNodeName().equals(TAGNAME_PROPERTY)) {
				NamedNodeMap attrMap = item.getAttributes();
				Node nameAttr = attrMap.getNamedItem(ATTR_NAME);
				Node valueAttr = attrMap.getNamedItem(ATTR_VALUE);

				// A property element missing name or value is skipped without a log entry.
				if (nameAttr != null && valueAttr != null) {
					String name = nameAttr.getNodeValue();
					String value = valueAttr.getNodeValue();

					if (name != null && value != null) {
						// add the constructor property
						p.setProperty(name.trim(), value.trim());
						m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 701, name, value);
					} else {
						m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 703, name, value);
					}
				}
			}
		}
		m_listener.setServerSocketFactoryProperties(p);
		return true;
	}
	public void stateChanged(StateEvent event) {
		// Only a switch to running matters. Nothing here ever resets the started flag.
		if (event.getNewState().equals(States.STATE_RUNNING)) {
			m_listener.setStarted(true);
		}
	}

	/**
	 * Returns a simple string representation of the this component.
	 * 
	 * @return a simple String describing the this component.
	 */
	public String toString() {
		return getClass().getName();
	}
}
