/*
 * Reads the size attribute of the first memory-store element under the configuration element and
 * applies it as a MemoryStore's size limit. applyConfiguration rejects a null configurable with
 * IllegalArgumentException and any non-MemoryStore with ConfigurationException, and only logs a
 * warning when the config element or the memory-store element is missing.
 */
package com.hp.mwlabs.as.session.store.memory;

import com.hp.mw.as.session.config.ConfigurationException;
import com.hp.mw.as.session.config.XMLConfigurator;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mw.common.xml.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML configuration reader
 */
public class MemoryStoreConfig extends XMLConfigurator {

    public static final String CLASS = MemoryStoreConfig.class.getName();

    Logger m_logger = LogChannelFactory.getChannel().getLogger();

    public MemoryStoreConfig(Element config) {
        super(config);
    }

    public MemoryStoreConfig(Element config, Object configurable) {
        super(config, configurable);
    }

    public MemoryStoreConfig() {
    }

    /**
     * Configure this object.
     *
     * @param configurable         The object to be configured.
     * @throws ConfigurationException if the <code>configurable</code>
     *                                 is not a <code>MemoryStore</code>.
     * @throws IllegalArgumentException if the <code>configurable</code> is NULL.
     */
    public void applyConfiguration(Object configurable) throws ConfigurationException {

        if (configurable != null) {
            if (configurable instanceof MemoryStore) {

                MemoryStore memStore = (MemoryStore)configurable;

                Element store = getConfig();

                if (store != null) {

                    // Starting from the default means a missing or unparsable attribute still
                    // yields a limit; for example, size="abc" throws NumberFormatException, logs a
                    // warning and sets 10000.
                    long size = MemoryStore.DEFAULT_SIZE_LIMIT;
                    NodeList snodes = store.getElementsByTagName("memory-store");
                    if (snodes != null && snodes.getLength() > 0) {
                        // Only the first memory-store element is read; any later ones are ignored.
                        Element memSession = (Element)snodes.item(0);
                        try {
                            String t = DomUtils.getAttributeValue(memSession, "size");
                            if (t != null) {
                                size = Long.parseLong(t);
                            }
                        }
                        catch (NumberFormatException nfe) {
                            m_logger.warn("default_size_set");
                        }
                        // This runs whenever a memory-store element exists, even after a parse
                        // failure; without the element, the store keeps its current limit. A value
                        // of 0 or below turns off eviction, because MemoryStore.addSession only
                        // evicts when the limit is positive.
                        memStore.setSizeLimit(size);
                    }
                    else {
                       m_logger.warn("size_limit_null");
                    }

                }
                else {
                    m_logger.warn("store_config_null");
                }
            }
            else {
                throw new ConfigurationException("bad configurable type: " + configurable.getClass().getName());
            }
        }
        else {
            throw new IllegalArgumentException("null configurable");
        }
    }


    /**
     * Get the class of the object that should be configured.
     *
     * @return the class
     */
    public Class getConfigurableClass(ClassLoader  cl) {
        // The class loader argument is ignored; the class is always MemoryStore.
        return MemoryStore.class;
    }

}
