package com.hp.mwlabs.as.services.listeners;

import com.hp.mw.as.Container;
import com.hp.mw.as.services.listeners.DefaultServerSocketFactory;
import com.hp.mw.as.services.listeners.RequestHandler;
import com.hp.mw.as.services.listeners.RequestHandlerPool;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.Executor;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ServerSocketFactory;

/**
 * Controls an application server listener from a low-level configuration
 * perspective.
 */
public class ListenerBean implements Runnable {
    /**
     * Used as the logger source name for every message this listener logs.
     */
    public static final String CLASS = ListenerBean.class.getName();

    private LogChannel m_channel = LogChannelFactory.getChannel();
    private RequestHandlerPool m_requestHandlerPool = null;
    private Executor m_executor = null;
    private Container m_container = null;
    private String m_bindAddresses = null;
    private String m_bindAddress = null;
    private String m_ports = null;
    /**
     * Stays -1 until a server socket binds. It is reset to -1 at the start of every
     * createServerSocket attempt.
     */
    private int m_port = -1;
    private int m_backlog = -1;
    private int m_socketSoTimeout = -1;
    private boolean m_active = false;
    private boolean m_reconfigure = false;
    private Properties m_serverSocketFactoryProperties = null;
    private ServerSocket m_socket = null;
    private SocketAcceptQueue m_socketQueue = null;
    
    
    /**
     * The hosting {@link ListenerService} instance.
     */
    private ListenerService m_listenerService;
    
    /**
     * Whether the listener may create its server socket.
     */
    private boolean m_started = false;

    /**
     * Default constructor.
     */
    public ListenerBean() {
        super();
    }
    
    /**
     * Indicates whether this listener has
     * successfully created its listen socket.
     * 
     * @return If <code>true</code> then the listener is ready; if <code>false</code> then
     * not.
     */
    public boolean isReady() {
        // Ready means a server socket exists. Whether accepting is active is tracked separately by
        // m_active.
        return (m_socket != null);
    }

    /**
     * Specifies the request handler pool this listener dispatches
     * requests to.
     * 
     * @param requestHandlerPool The request handler pool whose request handlers execute tasks.
     */
    public void setRequestHandlerPool(RequestHandlerPool requestHandlerPool) {
        m_requestHandlerPool = requestHandlerPool;
    }

    /**
     * Returns the configured request handler pool.
     * 
     * @return RequestHandlerPool The request handler pool.
     */
    public RequestHandlerPool getRequestHandlerPool() {
        return m_requestHandlerPool;
    }

    /**
     * Specifies the executor this listener dispatches
     * requests to.
     * 
     * @param executor The executor that executes tasks.
     */
    public void setExecutor(Executor executor) {
        m_executor = executor;
    }

    /**
     * Returns the configured executor.
     * 
     * @return Executor The executor.
     */
    public Executor getExecutor() {
        return m_executor;
    }

    /**
     * Specifies the container where the listener service operates.
     * 
     * @param container The container referenced by the listener service.
     */
    public void setContainer(Container container) {
        m_container = container;
    }

    /**
     * Returns the configured container.
     * 
     * @return Container The container.
     */
    public Container getContainer() {
        return m_container;
    }

    /**
     * Sets a comma-delimited list of IP addresses to which the server socket
     * binds.
     * 
     * @param bindAddresses The bind addresses.
     */
    public synchronized void setBindAddresses(String bindAddresses) {
        m_bindAddresses = bindAddresses;
    }

    /**
     * Returns the configured bind addresses.
     * 
     * @return String The bind addresses.
     */
    public synchronized String getBindAddresses() {
        return m_bindAddresses;
    }

    /**
     * Returns the bind address to which the server socket most recently
     * successfully bound. If no server socket was successfully created, then
     * null is returned.
     * 
     * @return String The bind address.
     */
    public String getBindAddress() {
    	String bindAddressResult = null;
    	
    	// Null until the first successful bind. destroyServerSocket does not clear it, so after a
    	// destroy this still reports the last bound address.
    	if (m_bindAddress != null) {
    		if (m_bindAddress.equals("*")) {
    			// The wildcard token "*" is reported as an empty string instead of being returned
    			// as the literal token.
    			bindAddressResult = "";
    		} else {
    			bindAddressResult = m_bindAddress;
    		}
    	}
    	
        return bindAddressResult;
    }

    /**
     * Sets a comma-delimited list of ports on which the server
     * socket listens for connections.
     * 
     * @param ports The ports.
     */
    public synchronized void setPorts(String ports) {
        m_ports = ports;
    }

    /**
     * Returns the configured port list.
     * 
     * @return String The port list.
     */
    public synchronized String getPorts() {
        return m_ports;
    }

    /**
     * Returns the port to which the server socket most recently
     * successfully bound. If no server socket was successfully created, then
     * -1 is returned.
     * 
     * @return int The port number.
     */
    public int getPort() {
        return m_port;
    }

    /**
     * Sets the connection backlog the server socket uses.
     * 
     * @param backlog The backlog.
     */
    public synchronized void setBacklog(int backlog) {
        m_backlog = backlog;
    }

    /**
     * Returns the configured backlog.
     * 
     * @return int The backlog.
     */
    public synchronized int getBacklog() {
        return m_backlog;
    }

    /**
     * Sets the SO_TIMEOUT value applied to accepted client sockets.
     * 
     * @param socketSoTimeout The SO_TIMEOUT value in milliseconds.
     */
    public synchronized void setSocketSoTimeout(int socketSoTimeout) {
        m_socketSoTimeout = socketSoTimeout;
    }

    /**
     * Returns the configured SO_TIMEOUT value.
     * 
     * @return int The SO_TIMEOUT value in milliseconds.
     */
    public synchronized int getSocketSoTimeout() {
        return m_socketSoTimeout;
    }

    /**
     * Specifies the properties for this listener's server socket factory.
     * 
     * @param properties The properties.
     */
    public void setServerSocketFactoryProperties(Properties properties) {
        m_serverSocketFactoryProperties = properties;
    }

    /**
     * Returns the configured server socket factory properties.
     * 
     * @return Properties The properties.
     */
    public Properties getServerSocketFactoryProperties() {
        return m_serverSocketFactoryProperties;
    }

    /**
     * Sets whether this listener is actively accepting connections.
     * 
     * @param active <code>true</code> signals to start accepting connections; <code>false</code> to stop accepting connections.
     */
    public void setActive(boolean active) {
        // Swap in the new value if different from the current value.
        if (active != m_active) {
            // On deactivation, the accept queue is stopped and the listener is woken. This lets
            // run() leave a blocking dequeue or timed wait and see that it is inactive.
            m_active = active;
            if (!m_active) {
                // No accept queue exists until a server socket was created.
                if (m_socketQueue != null) {
                    m_socketQueue.stopAccepting();
                }
                kickServerSocket();
            }
        }
    }

    /**
     * Returns whether this listener is actively accepting connections.
     * 
     * @return boolean <code>true</code> if actively accepting connections; <code>false</code> if not.
     */
    public boolean getActive() {
        return m_active;
    }

    /**
     * Sets whether this listener is signalled to reconfigure from its newly
     * assigned configuration.
     * 
     * @param reconfigure <code>true</code> to reconfigure; <code>false</code> to not reconfigure.
     */
    public void setReconfigure(boolean reconfigure) {
        // Swap in the new value if different from the current value.
        if (reconfigure != m_reconfigure) {
            m_reconfigure = reconfigure;
            if (m_reconfigure) {
                // Only the change to true wakes the listener. The pending reconfigure is handled
                // when run() next dequeues a connection, which the kick itself supplies.
                kickServerSocket();
            }
        }
    }

    /**
     * Returns whether this listener is signalled to reconfigure from its newly
     * assigned configuration.
     * 
     * @return <code>true</code> if the listener has been signalled to reconfigure; <code>false</code> if not.
     */
    public boolean getReconfigure() {
        return m_reconfigure;
    }

    /**
     * Manages the connection between the server socket and the request handler
     * pool. This method continuously loops as long as the configured state is
     * active.
     */
    public void run() {
        // Execute this listener process while the configured state is active.
        while (getActive()) {
            // Only accept socket connections when a server socket exists and
            // a request handler pool is managing request handlers.
            if (m_socket != null && m_requestHandlerPool != null) {
                // On an exception within the process of getting the request
                // handler, execution, or cleanup, continue; catch will destroy
                // the server socket so the server socket gets created again.
                Socket socket = null;
                try {
                    // Accept a socket when one becomes available.
                    socket = m_socketQueue.dequeue();
                    // A dequeued socket may be null. The check below treats null like deactivation
                    // and destroys the server socket.
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 601);
                    // If still active and a socket connection was accepted, then
                    // process it.
                    if (getActive() && socket != null) {
                        // If reconfiguration has been signalled, then
                        // destroy the server socket and signal back that
                        // reconfiguration is no longer needed.
                        if (getReconfigure()) {
                            // Close the client socket first before destroying
                            // the server socket.
                            closeClientSocket(socket);
                            // The connection that carried the reconfigure signal is dropped and
                            // not processed. It is often the kick connection.
                            socket = null;
                            // The flag is cleared before the destroy. The next loop iteration then
                            // recreates the server socket from the new configuration.
                            setReconfigure(false);
                            destroyServerSocket();
                        }
                        // Process the socket normally.
                        else {
                            // Obtain a request handler, bound to the given
                            // socket and container, and give it to the
                            // executor to process. On exceptions, handle them
                            // in a generic fashion. It is up to the
                            // request handler to close the socket.
                            // Both references are cleared in the finally block.
                            RequestHandler requestHandler = null;
                            try {
                                Executor executor = getExecutor();
                                Container container = getContainer();
                                // Only a positive timeout is applied. The default of -1, or 0,
                                // leaves the socket's own setting unchanged.
                                if (m_socketSoTimeout > 0) {
                                    socket.setSoTimeout(m_socketSoTimeout);
                                }
                                // Get the request handler.
                                requestHandler = m_requestHandlerPool.acquireRequestHandler(socket, container);
                                // Execute the request handler.
                                if (executor != null) {
                                    try {
                                        // Ownership of the handler passes to the executor.
                                        // Clearing the reference shows that this thread no longer
                                        // handles it.
                                        executor.execute(requestHandler, requestHandler);
                                        requestHandler = null;
                                    } // Swallow any exception; execution exceptions are normal.
                                    catch (ExecutionException ee) {
                                    }
                                }
                                // Should never get to this point.
                                else {
                                    m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 105);
                                    // This fallback runs the handler on the listener thread, so no
                                    // connections are dequeued until it returns.
                                    requestHandler.execute(null);
                                }
                            } catch (Throwable t) {
                                // A failure while handling one connection is only logged, and the
                                // server socket stays up. Failures outside this inner try reach
                                // the outer catch, which destroys it.
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 103);
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t); // Log exception.
                            } finally {
                                requestHandler = null;
                                socket = null;
                            }
                        }
                    } else {
                        // Misaligned server socket or request handler pool, so
                        // destroy the server socket so it gets created again
                        // the next iteration through this loop.
                        if (socket != null) {
                            // This branch is reached when the listener became inactive or the
                            // queue returned null. The server socket is torn down either way, and
                            // the loop exits if inactive.
                            closeClientSocket(socket);
                            socket = null;
                        }
                        destroyServerSocket();
                    }
                } // Catch the oops, get rid of the likewise troubled server
                // socket, and try again on the next iteration through this
                // loop.
                catch (Throwable t) {
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 102);
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR, t);
                    // The next iteration sees m_socket == null and tries to create the server
                    // socket again.
                    destroyServerSocket();
                }
            } else {
                // Until setStarted(true) is called, the listener only polls once a second and
                // never creates a socket.
                if (getStarted()) {
                    // Make the server socket connection.
                    if (m_socket == null) {
                        createServerSocket();
                    }
                    // If either the server socket or request handler pool is
                    // missing then wait for the server socket to get back up
                    // and running.
                    if (m_socket == null || m_requestHandlerPool == null) {
                        synchronized (this) {
                            try {
                                // Retries socket creation at most every 10 seconds. notify or
                                // notifyAll from kickServerSocket or a successful create wakes it
                                // sooner.
                                wait(10000);
                            } catch (Throwable t) {
                                // Ignore.
                            }
                        }
                    }
                } else {
                    synchronized (this) {
                        try {
     
                            // This message is logged on every one-second poll while the listener
                            // is not started.
                            m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 215,
                            	m_requestHandlerPool.cloneConfiguration().getDocumentElement().getAttribute(ListenerService.ATTR_STARTUP_BROADCASTER));
                            wait(1000);
                        } catch (Throwable t) {
                            // Ignore.
                        }
                    }
                }
            }
        }
    }

    /**
     * Iterates through the list of bind addresses and ports until it
     * creates a server socket.
     */
    protected void createServerSocket() {
        // Invalidate the port to which the server socket is bound.
        m_port = -1;
        // Should only be creating a server socket when a request handler pool
        // is managing request handlers.
        if (m_requestHandlerPool != null) {
            // Reaching this point requires a request handler pool. Without one, nothing is bound
            // and only error 506 is logged.
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 201);
            // Check that bind addresses were configured; default to all.
            String bindAddresses = getBindAddresses();
            // A null or blank address list becomes "*", which binds to all local addresses.
            if (bindAddresses == null || bindAddresses.trim().length() == 0) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 202);
                bindAddresses = "*";
            }
            // Check that ports were configured; default to any.
            String ports = getPorts();
            // A null or blank port list becomes "*", which means any free port.
            if (ports == null || ports.trim().length() == 0) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 204);
                ports = "*";
            }
            // Check that a positive connection backlog was configured.
            int backlog = getBacklog();
            // Any backlog below 1 is replaced by 50. m_backlog is later overwritten with the value
            // actually used, so getBacklog then returns 50.
            if (backlog < 1) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 205);
                backlog = 50;
            }
            // Iterate through each of the bind addresses, until a server
            // socket can be created.
            StringTokenizer bat = new StringTokenizer(bindAddresses, ",");
            while (bat.hasMoreTokens() && m_socket == null) {
                String bindAddressText = bat.nextToken().trim();
                try {
                    InetAddress bindAddress = null;
                    if (bindAddressText.equals("*")) {
                        // The wildcard leaves bindAddress null, which selects the all-addresses
                        // constructors below.
                        bindAddressText = "";
                    } else {
                        // An unresolvable name throws UnknownHostException, caught below. All
                        // ports for that address are then skipped.
                        bindAddress = InetAddress.getByName(bindAddressText);
                    }
                    // Iterate through each of the ports, until a server
                    // socket has been made.
                    StringTokenizer pat = new StringTokenizer(ports, ",");
                    // Checking getActive lets a deactivation stop the port scan partway through.
                    while (pat.hasMoreTokens() && m_socket == null && getActive()) {
                        String portText = pat.nextToken().trim();
                        int port = -1;
                        if (portText.equals("*")) {
                            // The port actually bound is read back from getLocalPort once the
                            // socket exists.
                            port = 0; // port == 0 means to pick any available port
                        } else {
                            try {
                                port = Integer.parseInt(portText); // port parsed
                            } catch (NumberFormatException nfe) {
                                // Port number missing or illegal, so port remains -1.
                            }
                        }
                        // Text that does not parse stays -1 and is rejected, as are out-of-range
                        // values such as "70000". Both are logged with message 207.
                        if (port >= 0 && port <= 65535) {
                            m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 208, bindAddressText,
                                new Integer(port), new Integer(backlog));
                            // Attempt to create a server socket. Catch all
                            // throwables along the way, so we can try again
                            // if needed. If a server socket is created, then
                            // the server listener should drop through the loop
                            // because the server socket variable is set. If
                            // no server socket is created, it is up to the
                            // port iterator to look for another port,
                            // while the address iterator looks for
                            // another address.
                            try {
                                // With no factory properties, a plain ServerSocket is used.
                                // Otherwise a new factory is loaded and initialized on every port
                                // attempt.
                                if (m_serverSocketFactoryProperties == null) {
                                    // No bind address specified, so bind to all addresses.
                                    if (bindAddress == null) {
                                        m_socket = new ServerSocket(port, backlog);
                                    } else {
                                        // Port and address specified.
                                        m_socket = new ServerSocket(port, backlog, bindAddress);
                                    }
                                } else {
                                    ServerSocketFactory serverSocketFactory = getServerSocketFactory();
                                    if (serverSocketFactory != null) {
                                        // No bind address specified, so bind to all addresses.
                                        if (bindAddress == null) {
                                            m_socket = serverSocketFactory.createServerSocket(port, backlog);
                                        } else {
                                            // Port and address specified.
                                            m_socket = serverSocketFactory.createServerSocket(port, backlog, bindAddress);
                                        }
                                    } else {
                                        // Serious error, nothing to do.
                                        m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 214, bindAddressText,
                                            new Integer(port));
                                    }
                                }
                                // If the server socket was created, then save it and
                                // log information about it.
                                if (m_socket != null) {
                                    // Save the bind address causing the server socket to
                                    // connect.
                                    m_bindAddress = bindAddressText;
                                    // Save the port to which the server socket bound.
                                    m_port = m_socket.getLocalPort();
                                    // Save to which backlog the server socket connected.
                                    m_backlog = backlog;
                                    m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 209, m_bindAddress,
                                        new Integer(m_port));
                                    // Notify anyone of a successful server socket.
                                    synchronized (this) {
                                        // Wakes run() out of its 10-second wait as soon as a
                                        // socket is bound.
                                        notifyAll();
                                    }
                                    // Reset the reconfigure signal.
                                    setReconfigure(false);
                                    
                                    // The queue is created only after m_socket is set. Its
                                    // capacity is the effective backlog, and destroyServerSocket
                                    // stops it.
                                    m_socketQueue = new SocketAcceptQueue(m_socket, m_backlog);
                                    m_socketQueue.startAccepting();
                                }
                            } catch (IOException ioe) {
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 210, bindAddressText,
                                    new Integer(port));
                            } catch (SecurityException se) {
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 211, bindAddressText,
                                    new Integer(port));
                            }
                            // Log any other throwable and try the next port.
                            catch (Throwable t) {
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 212, bindAddressText,
                                    new Integer(port));
                                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t); // Log exception.
                            }
                        } else {
                            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 207, portText);
                        }
                    }
                } catch (UnknownHostException uhe) {
                    m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 206, bindAddressText);
                }
            }
            // If a server socket failed to be created, notify administrator.
            if (m_socket == null) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 213);
            }
        } else {
            // This should never occur.
            m_channel.log(LogConstants.LOG_LEVEL_ERROR, CLASS, 506, ListenerService.ATTR_REQUEST_HANDLER, ListenerService.TAGNAME_LISTENER);
        }
    }

    /**
     * Returns a default or custom server socket factory configured for this
     * listener.
     * 
     * @return DefaultServerSocketFactory The server socket factory.
     */
    protected DefaultServerSocketFactory getServerSocketFactory() {
        DefaultServerSocketFactory result = null;
        // Initialize a server socket factory.
        String className = m_serverSocketFactoryProperties.getProperty(ListenerService.ATTR_SERVER_SOCKET_FACTORY_CLASS);
        // Load the specified server socket factory class.
        try {
            // class-name must name a DefaultServerSocketFactory subclass with an accessible
            // no-argument constructor. A ClassCastException is not caught here and reaches the
            // caller's Throwable catch, logged as message 212.
            result = (DefaultServerSocketFactory) Class.forName(className).newInstance();
            // Initialize the resulting server socket factory.
            if (!result.initialize(m_serverSocketFactoryProperties)) {
                // Returning null makes createServerSocket log message 214 and move on to the next
                // port.
                m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 505);
                result = null;
            }
        }
        // Handle failure to find the server socket factory class.
        catch (ClassNotFoundException cnfe) {
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 501);
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 502, className,
                cnfe.getLocalizedMessage() + " " + cnfe.toString());
            result = null;
        }
        // Handle failure to access the server socket factory class.
        catch (IllegalAccessException iae) {
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 501);
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 503, className,
                iae.toString());
            result = null;
        }
        // Handle failure to instantiate the server socket factory class.
        catch (InstantiationException ie) {
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 501);
            m_channel.log(LogConstants.LOG_LEVEL_CRITICAL, CLASS, 504, className,
                ie.toString());
            result = null;
        }
        return result;
    }

    /**
     * Connects to this listener's server socket, thereby waking up the
     * listener. This is also a gentle way of telling the listener that a
     * change has occurred.
     */
    protected void kickServerSocket() {
        String baddr = getBindAddress();
        int port = getPort();
        // While a server socket is bound, connecting to it unblocks the accept queue so that run()
        // re-checks its state. The connection is closed straight away, and any failure is ignored.
        if (baddr != null && port > 0) {
            try {
                Socket socket = new Socket(baddr, port);
                socket.close();
            } catch (Throwable t) {
                // Ignore.
            }
        } else {
            synchronized (this) {
                // With no bound port, run() can only be in its timed wait, so a notify is enough
                // to wake it.
                notify();
            }
        }
    }

    /**
     * Closes the client's socket. Errors are logged.
     * 
     * @param socket The client socket.
     */
    protected void closeClientSocket(Socket socket) {
        m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 401);
        try {
            // A close failure is logged and never thrown, so callers can go on with cleanup.
            socket.close();
            m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 402);
        } catch (Throwable t) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 403);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, t); // Log exception.
        }
    }

    /**
     * Destroys this listener's server socket.
     */
    protected void destroyServerSocket() {
        // The queue is stopped before the server socket is closed, so it is not still accepting on
        // a closed socket.
        if (m_socketQueue != null) {
            m_socketQueue.stopAccepting();
            m_socketQueue = null;
        }
        // Only destroy the server socket when one exists.
        if (m_socket != null) {
            m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 301);
            try {
                m_socket.close();
                m_channel.log(LogConstants.LOG_LEVEL_INFO, CLASS, 302);
            } catch (Throwable t) {
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 303);
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, t); // Log exception.
            }
            // Cleared even when close failed, so the run loop still tries to create a fresh
            // socket.
            m_socket = null;
        }
    }

    /**
     * Returns whether the listener has been started.
     * 
     * @return boolean
     */
    public boolean getStarted() {
        return m_started;
    }

    /**
     * Sets whether the listener has been started.
     * 
     * @param started
     */
    public void setStarted(boolean started) {
        m_started = started;
    }

    /**
     * Converts this ListenerBean into a string.
     * 
     * @return String The string representation of this instance.
     */
    public String toString() {
        return getClass().getName();
    }
}
