package com.hp.mwlabs.as.services.session;

import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionManagerEvent;
import com.hp.mw.as.session.SessionManagerEventListener;
import com.hp.mw.as.session.SessionManagerException;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.config.ClientProfile;
import com.hp.mw.as.session.config.SessionManagerConfig;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.Animatable;
import com.hp.mw.csf.Product;
import com.hp.mw.csf.ProductDescriptor;
import com.hp.mw.csf.ProductDescriptorSupport;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.as.session.ConnectionAddedEvent;
import com.hp.mwlabs.as.session.ConnectionRemovedEvent;
import com.hp.mwlabs.as.session.SessionManagerImpl;
import com.hp.mwlabs.as.session.config.SessionManagerConfigImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Service facade over SessionManagerImpl. Lifecycle failures are logged rather than thrown, so the
 * getters fall back to defaults when no configuration is in place. Also listens for connection
 * events to register and unregister per-connection MBeans.
 */
public class SessionManagerService implements SessionManager, SessionManagerEventListener, Service, Animatable, Product {

    //**************
    //   Constants
    //**************
    /**
     * Class name for logging purposes
     */
    public static final String CLASS = SessionManagerService.class.getName();

    //**************
    //   Data
    //**************
    /**
     * Service context
     */
    private ServiceContext m_context;

    /**
     * Logchannel
     */
    private LogChannel m_channel;

    /**
     * Session manager implementation
     */
    private SessionManagerImpl m_manager;

    /**
     * Manager configuration
     */
    private SessionManagerConfig m_managerConfig;

    /**
     * Embeddor name
     */
    private String m_embeddorName;

    //**************************************************
    //    Service interfaces
    //**************************************************
    public void setServiceContext(ServiceContext ctx) {
        m_context = ctx;
    }

    //*******************
    //    Initializable
    //*******************
    /**
     * Create implementation and perform MBean registration.  Currently, we are using the
     * roll-your-own approach to JMX registration.  The main reason being that we do not
     * necessarily wish to register all connections and session owners, instead we wish
     * to use a referencing (listener) approach.
     */
    public void initializeService() throws ServiceException {
        // Declared outside the try blocks so that a failure log reports the last name attempted.
        // It is null if ObjectName construction itself failed.
        ObjectName name = null;

        m_channel = m_context.getLogChannel();
        // The outer catch only logs. If SessionManagerImpl cannot be built, m_manager stays null
        // and the later lifecycle and delegate calls throw NullPointerException.
        try {
            //Phase 1: Get and clone configuration
            m_context.cloneConfiguration();

            //Phase 2: Construct actual implementations
            m_manager = new SessionManagerImpl();
            m_manager.addSessionManagerEventListener(this);

            //Phase 3: register beans and mbeans
            m_embeddorName = m_context.getKernel().getEmbeddorName();

            // The two registrations are tried independently, so that one failing does not block
            // the other.
            try {
                //register ourselves
                ExtendedModelMBean mbean = new ExtendedModelMBean(this);
                name = new ObjectName(m_embeddorName, "name", m_context.getFullName());
                m_context.getAgent().registerMBean(mbean, name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean registration failed: ", name);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            try {
                //register our bean with our parent MBeanServer
                ExtendedModelMBean mbean = new ExtendedModelMBean(m_manager);
                // The manager's MBean name is the service's full name plus ".manager".
                name = new ObjectName(m_embeddorName, "name", m_context.getFullName()+".manager");
                m_context.getAgent().registerMBean(mbean, name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean registration failed: ", name);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "service_initialization_failed");
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }
    }

    /**
     * Build the manager configuration from a copy of the service configuration and apply it.
     */
    public void startService() throws ServiceException {
        try {
            // The configuration is built at start, not at init. Until this succeeds, the accessors
            // return their defaults (0 or ""). On failure, code 201 is logged and any earlier
            // m_managerConfig stays.
            m_managerConfig = new SessionManagerConfigImpl(m_context.cloneConfiguration().getDocumentElement());
            // The configuration must be set before applyConfig reads it.
            m_manager.setConfig(m_managerConfig);
            m_manager.applyConfig();
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 201);
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, t);
        }
    }

    /**
     * Destroy the manager's sessions.
     */
    public void stopService() throws ServiceException {
        // Failures are logged as code 301 and never rethrown, so stopping always reports success.
        try {
            //destroy all sessions
            m_manager.destroy(true);
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 301);
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, t);
        }
    }

    /**
     * Cleanup during kernel shutdown.
     *
     * @throws ServiceException Service destroy failed.
     */
    public void destroyService() throws ServiceException
    {
        try {
            try {
                //unregister ourselves from our parent MBeanServer
                ObjectName name = new ObjectName(m_embeddorName, "name", m_context.getFullName());
                m_context.getAgent().unregisterMBean(name);
                name = new ObjectName(m_embeddorName, "name", m_context.getFullName()+".manager");
                m_context.getAgent().unregisterMBean(name);
            }
            catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 402);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
            }

            // If m_manager is null, the NullPointerException lands in the outer catch (code 401),
            // and the state below is still cleared.
            m_manager.setConfig(null);
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 401);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }

        //cleanup internal state
        m_managerConfig = null;
        // After destroy, every method that delegates to m_manager throws NullPointerException.
        m_manager = null;
        m_channel = null;
        m_context = null;
    }

    //*******************
    //    Product
    //*******************
    public ProductDescriptor getProductDescriptor() {
        return new ProductDescriptorSupport(CLASS, "product");
    }

    //********************************
    //    SessionManager interfaces
    //********************************
    /**
     * Get a connection, see method with owner and profile.
     */
    public SessionManagerConnection getConnection(final SessionOwner owner) throws SessionManagerException {
        // The cast selects the two-argument overload rather than recursing into this one.
        return this.getConnection(owner, null);
    }

    /**
     * Get a connection providing ClientProfile.
     */
    public SessionManagerConnection getConnection(final SessionOwner owner, final ClientProfile profile)
            throws SessionManagerException {
        // A SessionManagerException from the manager is logged and passed on to the caller.
        SessionManagerConnection connection = null;
        try {
            connection = m_manager.getConnection(owner, profile);
        }
        catch (SessionManagerException e) {
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, "Connection request failed: ", e);
            throw e;
        }
        return connection;
    }

    /**
     * Delegates to the manager.
     */
    public String generateKey(final String source) {
        return m_manager.generateKey(source);
    }


    //********************************
    //    SessionManager accessors
    //********************************
    /**
     * Determine the interval at which expired objects are reclaimed.  A returned
     * value of zero indicates that this feature is currently quiesced.
     */
    public long getExpiredReapInterval() {
        long interval = 0;

        if (m_managerConfig != null) {
            interval = m_managerConfig.getExpiredReapInterval();
        }

        return interval;
    }

    /**
     * Determine the interval at which extinct objects are reclaimed.  A returned
     * value of zero indicates that this feature is currently quiesced.
     */
    public long getExtinctReapInterval() {
        long interval = 0;

        if (m_managerConfig != null) {
            interval = m_managerConfig.getExtinctReapInterval();
        }

        return interval;        
    }

    /**
     * Maximum size of any single session.  A returned value less than zero
     * indicates that the manager accepts sessions of any size.
     */
    public long getMaxSessionSize() {
        // Before startService has set a configuration, this returns 0, not the negative "any size"
        // value.
        long size = 0;

        if (m_managerConfig != null) {
            size = m_managerConfig.getMaxSessionSize();
        }

        return size;
    }

    /**
     * Maximum size of all managed sessions <i>combined</i>.  A returned
     * value less than zero indicates that the manager accepts sessions of
     * any size.
     */
    public long getMaxAggregateSessionSize() {
        long size = 0;

        if (m_managerConfig != null)
        {
            size = m_managerConfig.getMaxAggregateSessionSize();
        }

        return size;
    }

    /**
     * Maximum number of sessions that may be managed simultaneously.  A returned
     * value less than zero indicates that the manager accepts an unlimited
     * number of sessions.
     */
    public long getMaxSessionCount() {
        long count = 0;

        if (m_managerConfig != null) {
            count = m_managerConfig.getMaxSessionCount();
        }

        return count;
    }

    /**
     * Global maximum age for any session managed by this manager.  A returned
     * value of zero indicates that this feature is currently quiesced.
     */
    public long getGlobalMaxSessionAge() {
        long age = 0;

        if (m_managerConfig != null) {
            age = m_managerConfig.getGlobalMaxSessionAge();
        }

        return age;
    }

    /**
     * Get the list of Connection ClientProfiles that have registered with the
     * manager. Returned names correspond to client profile property 'name'
     */
    public String clientPolicyNames() {
        // Each name is followed by a newline: two policies "a" and "b" give "a\nb\n". With no
        // configuration or no names, the result is "".
        StringBuffer buffer = new StringBuffer();

        if (m_managerConfig != null) {
            Iterator names = m_managerConfig.clientPolicyNames();
            while (names.hasNext()) {
                buffer.append(names.next().toString());
                buffer.append("\n");
            }
        }

        return buffer.toString();
    }

    /**
     * JavaBean property indicating the name of the session copy method (i.e.
     * mechanism for replicating sessions) used by the manager.
     */
    public String getSessionCopyMethod() {
        String method = "";

        if (m_managerConfig != null) {
            method = m_managerConfig.getSessionCopyMethod();
        }

        return method;
    }

    /**
     * JavaBean property indicating the name of the session store class used
     * by the manager.
     */
    public String getSessionStoreClass() {
        String storeClass = "";

        if (m_managerConfig != null) {
            storeClass = m_managerConfig.getSessionStoreClass();
        }

        return storeClass;
    }

    /**
     * JavaBean property indicating the configuration information of the session
     * store class used by the manager.
     */
    public String getSessionStoreConfig() {
        String storeConfig = "";

        if (m_managerConfig != null) {
            storeConfig = m_managerConfig.getSessionStoreConfig().toString();
        }

        return storeConfig;
    }

    //********************************
    //    SessionManager modifiers
    //********************************
    /**
     * Set the interval at which SessionResources controlled by this
     * manager will scan for and retire expired SessionResources controlled
     * by this manager.  Must be greater than zero to take effect.
     */
    public boolean setExpiredReapInterval(final long interval) {
        boolean changed = false;
        // Returns false, with nothing changed, for a non-positive interval or before a
        // configuration exists.
        if (interval > 0 && m_managerConfig != null) {
            m_managerConfig.setExpiredReapInterval(interval);
            changed = true;
        }
        return changed;
    }

    //*******************
    //    Listener
    //*******************
    /**
     * Registers or unregisters the MBeans of connections as they are added or removed.
     */
    public void sessionManagerEvent(final SessionManagerEvent event) {
        // Events of any other type are ignored.
        if (event instanceof ConnectionAddedEvent) {
            registerConnectionMBean((SessionManagerConnection)event.getSource());
        }
        else if (event instanceof ConnectionRemovedEvent) {
            unregisterConnectionMBean((SessionManagerConnection)event.getSource());
        }
    }

    /**
     * Creates an ObjectName for the specified connection in the form:
     *
     * <pre>
     * <i>embeddor_name</i>:name=<i>connection-hashcode</i>,type=connection,manager=<i>manager_name</i>,owner=<i>owner_name</i>,connection-id=<i>connection-hashcode</i>
     * </pre>
     */
    protected ObjectName createConnectionName(final SessionManagerConnection connection) {
        ObjectName name = null;

        if (connection != null) {
            //get owner name
            String owner;
            SessionOwner so = connection.getSessionOwner();
            if (so != null) {
                owner = so.getOwnerName();
            }
            else {
                // A placeholder keeps the "owner" key always present. An owner name containing
                // ObjectName-reserved characters such as ',' '=' ':' makes construction fail, and
                // null is returned.
                owner = "(null)";
            }

            Properties props = new Properties();
            // The hash code serves as both "name" and "connection-id". Two live connections with
            // equal hash codes, same manager and same owner produce the same name, so the second
            // registration fails and is only logged.
            props.setProperty("name", ""+connection.hashCode());
            props.setProperty("type", "connection");
            props.setProperty("manager", m_context.getFullName());
            props.setProperty("owner", owner);
            props.setProperty("connection-id", ""+connection.hashCode());

            try {
                // The cast selects the ObjectName(String, Hashtable) constructor. A malformed name
                // is logged, and null is returned.
                name = new ObjectName(m_embeddorName, (Hashtable)props);
            } catch (MalformedObjectNameException e) {
                m_channel.error(CLASS, "Unexpected exception: ", e);
            }
        }

        return name;
    }

    /**
     * Creates an ObjectName for the specified session owner in the form:
     *
     * <pre>
     * <i>embeddor_name</i>:name=<i>SessionOwnerName</i>,type=session-owner,manager=<i>manager_name</i>
     * </pre>
     */
    protected ObjectName createSessionOwnerName(final SessionOwner so) {
        ObjectName name = null;

        if (so != null) {
            Properties props = new Properties();
            // Uses toString() here, while the connection name uses getOwnerName(). The two values
            // may differ.
            props.setProperty("name", so.toString());
            props.setProperty("type", "session-owner");
            props.setProperty("manager", m_context.getFullName());

            try {
                name = new ObjectName(m_embeddorName, (Hashtable)props);
            } catch (MalformedObjectNameException e) {
                m_channel.error(CLASS, "Unexpected exception: ", e);
            }
        }

        return name;
    }

    /**
     * Registers a SessionManagerConnection with the MBeanServer.  <b>Note: this
     * method also tries to register the SessionOwner</b>, but only if no MBean
     * is registered under its name yet.
     */
    protected void registerConnectionMBean(final SessionManagerConnection connection) {
        ObjectName name = null;

        //register a connection
        try {
            name = this.createConnectionName(connection);
            ExtendedModelMBean mbean = new ExtendedModelMBean(connection);
            m_context.getAgent().registerMBean(mbean, name);
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean registration failed: ", name);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }

        //register a session owner
        try {
            name = this.createSessionOwnerName(connection.getSessionOwner());
            // getMBeanInfo serves as an existence probe. InstanceNotFoundException means no MBean
            // exists under the owner name yet, so each owner name is registered at most once.
            try {
                m_context.getAgent().getMBeanInfo(name); //check for existence
            } catch (InstanceNotFoundException e) {
                //only register if we haven't already
                ExtendedModelMBean mbean = new ExtendedModelMBean(connection.getSessionOwner());
                m_context.getAgent().registerMBean(mbean, name);
            }
        }
        catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean registration failed: ", name);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t);
        }
    }

    /**
     * Unregisters a SessionManagerConnection MBean from the MBeanServer.  <b>Note:
     * this method also tries to un-register the SessionOwner that is associated
     * with the connection.</b>
     */
    protected void unregisterConnectionMBean(final SessionManagerConnection connection) {
        // Unlike registration, only Exception is caught here, so Errors propagate to the event
        // source.
        ObjectName name = null;

        try {
            name = this.createConnectionName(connection);
            m_context.getAgent().unregisterMBean(name);
        }
        catch (Exception e) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean deregistration failed: ", name);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, e);
        }

        try {
            // The owner's name is unregistered whenever any of its connections is removed. If it
            // is already gone, unregisterMBean throws, and the failure is only logged.
            name = this.createSessionOwnerName(connection.getSessionOwner());
            m_context.getAgent().unregisterMBean(name);
        }
        catch (Exception e) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, "MBean deregistration failed: ", name);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, e);
        }
    }
}
