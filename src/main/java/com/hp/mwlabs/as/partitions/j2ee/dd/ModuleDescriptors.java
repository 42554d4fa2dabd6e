package com.hp.mwlabs.as.partitions.j2ee.dd;

import java.util.Enumeration;

/**
 * A ModuleDescriptors is a Module Descriptor store probably part of application partition Descriptor.
 * @postcondition value.getURI() == key
**/
public class ModuleDescriptors extends KeyedStore  {
    
    // Constants ----------------------------------------------------------------------------------
    
    /**
     * Class name.
    **/
    public static final String CLASS = ModuleDescriptors.class.getName();
    
    
    // Constructors -------------------------------------------------------------------------------
    
    /**
     * Construct a managed KeyStore to store module deployment descriptor
     * @precondition deploymentDescriptor != null
    **/
    public ModuleDescriptors(DeploymentDescriptor deploymentDescriptor) {
        // The base store accepts only ModuleDescriptor instances.
        super(ModuleDescriptor.class, deploymentDescriptor);
    }

    
    // Accessors ----------------------------------------------------------------------------------

    /**
     * Creates a new ModuleDescriptor instance.
     * @returns a ModuleDescriptor with the specified parent
    **/
    public ModuleDescriptor createModuleDescriptor() {
        // The new descriptor shares this store's parent, but it is not added. The caller sets its
        // URI and puts it.
        return new ModuleDescriptor(getDeploymentDescriptor());
    }
    
    /**
     * Put the specified module descriptor into the receiving module descriptor store.
     * @param value The module descriptor object to be put into the receiving store.
     * @precondition value != null
     * @precondition value.getURI() != null
    **/
    public void putModuleDescriptor(ModuleDescriptor value) {
        // An existing descriptor with the same URI is replaced, and the new one moves to the end
        // of the order.
        put(value);
    }
    
    
    /**
     * Get the specified module descriptor stored in the receiving store.
     * @param key The uri of the desired module descriptor.
     * @return The specified module descriptor stored in the receiving store.
    **/
    public ModuleDescriptor getModuleDescriptor(String key) {
        // put admits only ModuleDescriptor instances, so the cast holds. An unknown URI returns
        // null.
        return (ModuleDescriptor) get(key);
    }
    
    
    /**
     * Determine whether or not the receiving store has the specified
     * module descriptor key.
     * @param key The key for the module descriptor object to be checked in the
     * receiving module descriptor store.
     * @return <code>true</code> if the receiving module descriptor store store has the specified
     * module descriptor uri; otherwise <code>false</code>.
     * @precondition key != null
    **/
    public boolean hasModuleDescriptor(String key) {
        return has(key);
    }

    
    /**
     * Determine whether or not the receiving store has the specified module descriptor.
     * @param value The other module descriptor object to be checked in the receiving
     * module descriptor store.
     * @return <code>true</code> if the receiving store has the specified
     * module descriptor object; otherwise <code>false</code>.
     * @precondition value != null
    **/
     public boolean hasModuleDescriptor(ModuleDescriptor value) {
        // This matches by equals on the stored objects, not by URI.
        return has(value);
    }
    
    
    /**
     * Get a set of the module descriptor keys stored in the receiving store.
     * @return An set of the module descriptor keys stored in the receiving
     * module descriptor store.
     * @postcondition result != null
    **/
    public Enumeration getModuleDescriptorURIs() {
        // The URIs come in put order, copied at the time of the call.
        return keys();
    }
    
    /**
     * Get a set of the module descriptors stored in the receiving store.
     * @return An set of the module descriptors stored in the receiving store.
     * @postcondition result != null
    **/
    public Enumeration getModuleDescriptors() {
        // The descriptors are enumerated directly from the store, in put order.
        return elements();
    }
}
