package com.hp.mwlabs.as.services.mapper;

import com.hp.mw.as.Container;
import com.hp.mw.as.ContainerException;
import com.hp.mw.as.MapperException;
import com.hp.mw.as.RequestContext;
import com.hp.mw.as.ResponseContext;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;

/**
 * Routes each request to a container bound in the registry and caches the first container that
 * accepts one.
 */
public class MapperBean {

    public static final String CLASS = MapperBean.class.getName();

    /**
     * Reference to directory context
     */
    private EventDirContext m_registry = null;

    /**
     * Search controls
     */
    private SearchControls m_searchControls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, true, false);

    /**
     * Default container cached for the lifetime of service
     */
    private Container m_container = null;

    /**
     * Constructor
     */
    public MapperBean() {
        super();
    }

    /**
     * Sets the registry
     *
     * @param registry The registry to set
     */
    public void setRegistry(EventDirContext registry) {
        m_registry = registry;
    }

    /**
     * Returns the registry
     *
     * @return EventDirContext The registry to return
     */
    public EventDirContext getRegistry() {
        return m_registry;
    }

    /**
     * Sends the request to the appropriate container object
     * and calls the containers processRequest() method
     * returns true if accepted, false if rejected
     * and throws an exception if an error occurs
     */
    public boolean processRequest(RequestContext requestContext, ResponseContext responseContext)
                                    throws MapperException, ContainerException {
        // Once a container has been cached, every later request goes only to it. Its false result
        // is returned as is, without any exception and without trying other containers. Error
        // codes: 102 no registry, 103 naming failure, 104 no containers, 105 none accepted, 101
        // anything else.
        try {
            // Obtain registry reference
            DirContext registry = getRegistry();

            // Check whether we have a reference
            if (registry == null) {
                throw new MapperException(CLASS, 102);
            }

            // Is result of request
            boolean result = false;

            // Does mapper have private state?  If so, use default mapping.
            if (m_container != null) {
                // Invoke container object to process request
                result = m_container.processRequest(requestContext, responseContext);
            }

            // Use all available containers until one is found which accepts
            // the request.  If none of the available containers are willing
            // to process the request, return failure.
            else {
                // The search controls cover one level below the registry root, with no count or
                // time limit. They return the bound objects, which getObject relies on.
                try {
                    // Search for the container bound to the registry
                    NamingEnumeration containers = registry.search("", "(com.hp.mw.as.Container>=0)", m_searchControls);

                    // Does enumeration have any containers in it?
                    if (!containers.hasMore()) {
                        // fail with no containers in registry
                        throw new MapperException(CLASS, 104);
                    }

                    // Loop over all containers until one accepts the request
                    while (containers.hasMore() && result != true) {
                        // Get reference to container
                        Container container = (Container)((SearchResult)containers.next()).getObject();

                        // Invoke container object to process request
                        result = container.processRequest(requestContext, responseContext);

                        // If container accepts request, cache it for future use
                        if (result) {
                            // The cache is never cleared, so this container serves all later
                            // requests.
                            m_container = container;
                        }
                    }

                    // Check whether any container accepted this request
                    if (result != true) {
                        throw new MapperException(CLASS, 105);
                    }
                }
                catch (NamingException e) {
                    throw new MapperException(CLASS, 103, e);
                }
            }

            // Return result of request processing
            return result;
        }

        // Rethrow mapper exceptions
        catch (MapperException e) {
            // MapperException and ContainerException are caught before Throwable so they pass
            // through unwrapped. Reordering these catches would wrap them under code 101.
            throw e;
        }

        // Rethrow container exceptions
        catch (ContainerException e) {
            throw e;
        }

        // Convert all throwables to mapper exceptions
        catch (Throwable t) {
            // Runtime exceptions and errors, including a failed cast of a search result to
            // Container, end up here.
            throw new MapperException(CLASS, 101, t);
        }
    }

    /**
     * Returns the String representation of this object
     */
    public String toString() {
        return getClass().getName();
    }
}
